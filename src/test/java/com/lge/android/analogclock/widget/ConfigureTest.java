/*
 * Drives both configure screens through a HomeScreen: a widget is placed, its screen opened with
 * the id, a face picked and OK pressed, and the test then checks the stored preference, the
 * activity result and the layout drawn. Other cases back out, send no id at all, or preview the
 * calendar face at a fixed clock. JUnit builds a new instance for each test, so the field's
 * HomeScreen constructor resets the widget's static state before every test.
 */
package com.lge.android.analogclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Gallery;
import android.widget.TextView;

import com.lge.android.analogclock.widget_4x3.AnalogClockConfigure_4x3;
import com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest
{
	private final HomeScreen home = new HomeScreen();

	/**
	 * Reads the position label the screen shows as "n / total". It counts from 1, so gallery
	 * position 0 reads "1 / 10" on the 2x2 screen.
	 */
	private String counter(Activity screen)
	{
		return ((TextView) screen.findViewById(R.id.slash)).getText().toString();
	}

	@Test
	public void adding2x2ClockStoresTheChosenFaceAndDrawsIt()
	{
		final int id = home.place(AnalogClockWidget.class);
		// Placing alone starts the service and sets the id list, yet draws nothing: the face stays
		// null until OK is pressed.
		assertNotNull(AnalogClockService.mWidgetIdList);
		assertEquals(AnalogClockService.class.getName(), shadowOf(home.context).getNextStartedService().getComponent().getClassName());
		assertNull(home.face(id));

		final Activity screen = home.configure(AnalogClockConfigure.class, id).get();
		assertEquals("1 / 10", counter(screen));
		// On this screen gallery position 3 maps straight to widget_layout03, unlike the shifted
		// order of the 4x3 screen.
		home.choose(screen, 3);

		// The face is stored as a layout resource id under the prefix plus the widget id, e.g.
		// KEY_WIDGET_TYPE1 for the first id; 0 is only the fallback for an absent key.
		final SharedPreferences prefs = home.context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE);
		assertEquals(R.layout.widget_layout03, prefs.getInt("KEY_WIDGET_TYPE" + id, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The OK result must carry the widget id back, as the platform's configure contract asks.
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("widget_layout03", home.face(id));
	}

	@Test
	public void backingOutCancelsWithTheIdAndRestartsThePackageWhenNoWidgetIsTracked()
	{
		// Ids 5 and 6 are never bound and nothing is placed, so no widget is tracked when either
		// screen is backed out of.
		final ActivityController<AnalogClockConfigure> screen2x2 = home.configure(AnalogClockConfigure.class, 5);
		final ActivityController<AnalogClockConfigure_4x3> screen4x3 = home.configure(AnalogClockConfigure_4x3.class, 6);
		for (ActivityController<? extends Activity> screen : List.of(screen2x2, screen4x3))
		{
			screen.get().onBackPressed();
			// Runs the rest of the lifecycle so that work done on stop or destroy has happened
			// before the result is read.
			screen.pause().stop().destroy();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
		}
		assertEquals(5, shadowOf(screen2x2.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals(6, shadowOf(screen4x3.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Robolectric records the package passed to killBackgroundProcesses, so finding this
		// package here shows that one of the screens asked for it.
		assertEquals(home.context.getPackageName(), shadowOf((ActivityManager) home.context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}

	@Test
	public void backingOutKeepsThePackageWhileAWidgetIsTracked()
	{
		home.draw(AnalogClockWidget.class, R.layout.widget_layout00);
		// The screen is destroyed without Back or OK, while the drawn widget sits on the tracked
		// list.
		home.configure(AnalogClockConfigure.class, home.place(AnalogClockWidget.class)).destroy();
		assertNull(shadowOf((ActivityManager) home.context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
	}

	@Test
	public void adding4x3ClockShowsFourFacesStartingWith03()
	{
		final int id = home.place(AnalogClockWidget_4x3.class);
		final Activity screen = home.configure(AnalogClockConfigure_4x3.class, id).get();
		assertEquals("1 / 4", counter(screen));
		// On the 4x3 screen position 0 gives 4x3_03, not 4x3_00.
		home.choose(screen, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("widget_layout4x3_03", home.face(id));
	}

	@Test
	public void galleryOrderOf4x3ScreenFollows03With00To02()
	{
		final String[] faces = { "widget_layout4x3_00", "widget_layout4x3_01", "widget_layout4x3_02" };
		// Each pass places a new widget. Position p shows "p+1 / 4" and face 4x3_0(p-1), e.g.
		// position 2 gives "3 / 4" and widget_layout4x3_01.
		for (int position = 1; position <= 3; position++)
		{
			final int id = home.place(AnalogClockWidget_4x3.class);
			final Activity screen = home.configure(AnalogClockConfigure_4x3.class, id).get();
			home.choose(screen, position);
			assertEquals((position + 1) + " / 4", counter(screen));
			assertEquals(faces[position - 1], home.face(id));
		}
	}

	@Test
	public void anIntentWithoutIdClosesBothScreensAtOnce()
	{
		// With no EXTRA_APPWIDGET_ID in the intent, each screen is already finishing when create
		// returns.
		assertTrue(Robolectric.buildActivity(AnalogClockConfigure.class).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(AnalogClockConfigure_4x3.class).create().get().isFinishing());
	}

	@Test
	public void galleryPreviewOfCalendarFaceShowsTodaysDay()
	{
		// A fixed clock makes the previewed day known: day 7 must show as tenth digit 0 and unit
		// digit 7.
		HomeScreen.setClock(LocalDate.of(2026, 12, 7).atTime(12, 0));
		final Activity screen = home.configure(AnalogClockConfigure.class, home.place(AnalogClockWidget.class)).get();
		final Gallery gallery = screen.findViewById(R.id.viewtype_gallery);
		gallery.setSelection(1);
		// The gallery can deliver its selection callback through the looper, and idling lets it
		// run before the counter is read.
		HomeScreen.idle();

		assertEquals("2 / 10", counter(screen));
		assertEquals("0", ((TextView) gallery.getSelectedView().findViewById(R.id.date_tenth)).getText().toString());
		assertEquals("7", ((TextView) gallery.getSelectedView().findViewById(R.id.date_first)).getText().toString());
	}
}
