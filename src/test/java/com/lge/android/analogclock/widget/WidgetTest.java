/*
 * Exercises the providers through HomeScreen and direct calls. It covers the calendar face's
 * digits, redraws triggered by a tap's service intent with and without stored faces, forwarding of
 * the workspace-change broadcast, cleanup on DELETED and DISABLED, and the theme keys written for
 * the first widget. Widget state lives in the WIDGET_TYPE_PREFS preferences and the service's
 * static id list, and both are read back after each step.
 */
package com.lge.android.analogclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lge.android.analogclock.widget_4x3.AnalogClockConfigure_4x3;
import com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest
{
	/**
	 * Each size that has a widget forwards this action to the service once.
	 */
	private static final String CHANGE_WORKSPACE = "com.lge.launcher.CHANGE_WORKSPACE";
	private final HomeScreen home = new HomeScreen();
	private final ShadowApplication app = shadowOf(home.context);
	/**
	 * The same preferences the providers write faces to, keyed KEY_WIDGET_TYPE plus the widget id.
	 */
	private final SharedPreferences prefs = home.context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE);

	@Test
	public void calendarFaceShowsTheDayAsTwoDigits()
	{
		HomeScreen.setClock(LocalDate.of(2026, 12, 7).atTime(12, 0));
		final int id = home.place(AnalogClockWidget.class);
		home.choose(home.configure(AnalogClockConfigure.class, id).get(), 1);
		assertEquals("widget_layout01", home.face(id));
		assertEquals("0", home.text(id, R.id.date_tenth));
		assertEquals("7", home.text(id, R.id.date_first));

		// Day 23 splits into tenth 2 and first 3; update with null ids still redraws the drawn
		// widget, so no id has to be passed.
		HomeScreen.setClock(LocalDate.of(2026, 12, 23).atTime(12, 0));
		AnalogClockWidget.update(home.context, null);
		assertEquals("2", home.text(id, R.id.date_tenth));
		assertEquals("3", home.text(id, R.id.date_first));
	}

	/** Places a 2x2 and a 4x3 clock with faces 05 and 4x3_02 and returns the service intent of a tap on the 2x2. */
	private Intent tapOnDrawnWidgets(int clock2x2, int clock4x3)
	{
		// Position 5 gives widget_layout05 on the 2x2 screen, and position 3 gives
		// widget_layout4x3_02 on the 4x3 screen because of its 03, 00, 01, 02 order.
		home.choose(home.configure(AnalogClockConfigure.class, clock2x2).get(), 5);
		home.choose(home.configure(AnalogClockConfigure_4x3.class, clock4x3).get(), 3);
		// Cleared so that the next started service is the tap's and not one left from placing.
		app.clearStartedServices();
		// The click fires the widget's pending intent, which shows up as a started service.
		home.view(clock2x2).performClick();
		return app.getNextStartedService();
	}

	@Test
	public void tapWithNothingStoredGivesEveryWidgetItsDefaultFace()
	{
		final int clock2x2 = home.place(AnalogClockWidget.class), clock4x3 = home.place(AnalogClockWidget_4x3.class);
		final Intent tap = tapOnDrawnWidgets(clock2x2, clock4x3);
		assertEquals("reupdateview", tap.getAction());

		// With the preferences wiped, the redraw falls back to the 00 face of each size.
		prefs.edit().clear().commit();
		// The tap's intent becomes the service's start intent.
		Robolectric.buildService(AnalogClockService.class, tap).create().startCommand(0, 1);
		assertEquals("widget_layout00", home.face(clock2x2));
		assertEquals("widget_layout4x3_00", home.face(clock4x3));
	}

	@Test
	public void tapWithAStoredKeyKeepsTheFaces()
	{
		final int clock2x2 = home.place(AnalogClockWidget.class), clock4x3 = home.place(AnalogClockWidget_4x3.class);
		final Intent tap = tapOnDrawnWidgets(clock2x2, clock4x3);

		// The stored faces survive, so each widget is redrawn with its own choice.
		Robolectric.buildService(AnalogClockService.class, tap).create().startCommand(0, 1);
		assertEquals("widget_layout05", home.face(clock2x2));
		assertEquals("widget_layout4x3_02", home.face(clock4x3));
	}

	@Test
	public void aWidgetWithNoStoredFaceIsLeftUndrawn()
	{
		final int id = home.place(AnalogClockWidget.class);
		AnalogClockWidget.update(home.context, new int[] { id });
		assertNull(home.face(id));
		// The undrawn widget leaves the list created but empty, not null.
		assertEquals(0, AnalogClockService.mWidgetIdList.size());
	}

	/** Sends the page change to every receiver and counts the service starts that it makes. */
	private int workspaceChangesHandedOn()
	{
		app.clearStartedServices();
		home.context.sendBroadcast(new Intent(CHANGE_WORKSPACE));
		HomeScreen.idle();
		int count = 0;
		// Drains the started-service queue, and every start must carry the forwarded action.
		for (Intent started; (started = app.getNextStartedService()) != null; count++)
			assertEquals(CHANGE_WORKSPACE, started.getAction());
		return count;
	}

	@Test
	public void workspaceChangeIsHandedOnWhileAWidgetOfThatSizeExists()
	{
		// 0 with no widget, 1 after a 2x2, and 2 once a 4x3 is added: one forward per size.
		assertEquals(0, workspaceChangesHandedOn());
		home.place(AnalogClockWidget.class);
		assertEquals(1, workspaceChangesHandedOn());
		home.place(AnalogClockWidget_4x3.class);
		assertEquals(2, workspaceChangesHandedOn());
	}

	@Test
	public void removingTheLastWidgetDropsItsFaceAndStopsTheService()
	{
		for (Class<? extends AppWidgetProvider> provider : new Class[] { AnalogClockWidget.class, AnalogClockWidget_4x3.class })
		{
			final int id = home.draw(provider, R.layout.widget_layout00);
			AnalogClockWidget.update(home.context, new int[] { id }); // redrawn, as each minute does
			// A live service gives the provider something to stop and lets its destroy be checked
			// for a restart.
			final ServiceController<AnalogClockService> service = Robolectric.buildService(AnalogClockService.class).create();
			app.clearStartedServices();

			home.delete(provider, id);
			// DELETED for the only widget removes its face key, empties the list to null and stops
			// the service.
			assertFalse(prefs.contains("KEY_WIDGET_TYPE" + id));
			assertNull(AnalogClockService.mWidgetIdList);
			assertEquals(AnalogClockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
			// The system destroys a stopped service only after the provider has returned.
			service.destroy();
			// The test never set RESTARTSERVICE, yet no restart follows, unlike the plain destroy
			// in ServiceTest.
			assertNull(app.getNextStartedService());

			// DISABLED stops the service again, and its destroy also brings no restart.
			home.send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
			assertEquals(AnalogClockService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
			Robolectric.buildService(AnalogClockService.class).create().destroy();
			assertNull(app.getNextStartedService());
		}
	}

	/** Removes the last widget of its size as the home screen does: DELETED, then DISABLED. */
	private void removeLast(Class<? extends AppWidgetProvider> provider, int id)
	{
		home.delete(provider, id);
		home.send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
	}

	@Test
	public void removingTheLastWidgetOfOneSizeKeepsTheServiceForTheOtherSize()
	{
		final int clock2x2 = home.draw(AnalogClockWidget.class, R.layout.widget_layout00);
		removeLast(AnalogClockWidget_4x3.class, home.draw(AnalogClockWidget_4x3.class, R.layout.widget_layout4x3_00));
		// Removing the last 4x3 drops only its id; the 2x2 id stays tracked.
		assertEquals(List.of(clock2x2), AnalogClockService.mWidgetIdList);

		final int clock4x3 = home.draw(AnalogClockWidget_4x3.class, R.layout.widget_layout4x3_00);
		removeLast(AnalogClockWidget.class, clock2x2);
		assertEquals(List.of(clock4x3), AnalogClockService.mWidgetIdList);
		// The service is never stopped while either size still has a widget.
		assertNull(app.getNextStoppedService());
	}

	@Test
	public void removingOneOfTwoWidgetsKeepsTheServiceAndTheOther()
	{
		final int[] ids = { home.draw(AnalogClockWidget.class, R.layout.widget_layout00), home.draw(AnalogClockWidget.class, R.layout.widget_layout00) };

		home.delete(AnalogClockWidget.class, ids[0]);
		// Deleting one of two 2x2 widgets leaves the other's id as the only entry.
		assertEquals(List.of(ids[1]), AnalogClockService.mWidgetIdList);
		assertNull(app.getNextStoppedService());
	}

	@Test
	public void firstWidgetWritesTheDefaultThemeKeys()
	{
		home.place(AnalogClockWidget.class);
		// The -1 default tells an absent key apart from a written one.
		assertEquals(0, prefs.getInt("com.lge.launcher.Default", -1));
		assertEquals(1, prefs.getInt("com.lge.launcher.Rainy", -1));
		assertEquals(2, prefs.getInt("com.lge.launcher.Pink", -1));
		assertEquals(4, prefs.getInt("com.lge.launcher.Black", -1));
		assertEquals(5, prefs.getInt("com.lge.launcher.White", -1));
	}
}
