/*
 * Checks the service side. While created, the service registers receivers for the four time
 * broadcasts, redraws 2x2 widgets on a tick and both sizes on a start command. When destroyed, it
 * drops those receivers and starts itself again unless the restart flag is set. Faces are stored
 * directly with setWidgetType, so the configure screens are bypassed.
 */
package com.lge.android.analogclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
	/**
	 * Every one of these must have a receiver while the service lives, and none once it is
	 * destroyed.
	 */
	private static final String[] TIME_ACTIONS = { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
			Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_DATE_CHANGED };
	private final HomeScreen home = new HomeScreen();
	private final ShadowApplication app = shadowOf(home.context);

	@Test
	public void timeBroadcastsRedraw2x2AndAStartRedrawsBothSizes()
	{
		final int[] clock2x2 = { home.place(AnalogClockWidget.class) }, clock4x3 = { home.place(AnalogClockWidget_4x3.class) };
		AnalogClockWidget.setWidgetType(home.context, clock2x2, R.layout.widget_layout02);
		AnalogClockWidget.setWidgetType(home.context, clock4x3, R.layout.widget_layout4x3_01);
		AnalogClockService.mWidgetIdList = null; // as in a new process, before any widget is redrawn

		final ServiceController<AnalogClockService> service = Robolectric.buildService(AnalogClockService.class).create();
		for (String action : TIME_ACTIONS)
			assertTrue(action, app.hasReceiverForIntent(new Intent(action)));
		// A tick redraws only the stored 2x2 face; the 4x3 widget stays undrawn until the start
		// command below.
		home.context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		HomeScreen.idle();
		assertEquals("widget_layout02", home.face(clock2x2[0]));
		assertNull(home.face(clock4x3[0]));

		// Flags 0 and start id 1 simulate one ordinary start.
		service.startCommand(0, 1);
		assertEquals("widget_layout4x3_01", home.face(clock4x3[0]));
	}

	@Test
	public void destroyedServiceStartsAgainUnlessRestartServiceIsSet()
	{
		Robolectric.buildService(AnalogClockService.class).create().destroy();
		// With the flag unset, destroy queues a fresh start of the same service.
		assertEquals(AnalogClockService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		for (String action : TIME_ACTIONS)
			assertFalse(action, app.hasReceiverForIntent(new Intent(action)));

		// The flag suppresses one restart, and destroy clears it back to false, so it covers a
		// single destroy only.
		AnalogClockWidget.RESTARTSERVICE = true;
		Robolectric.buildService(AnalogClockService.class).create().destroy();
		assertNull(app.getNextStartedService());
		assertFalse(AnalogClockWidget.RESTARTSERVICE);
	}
}
