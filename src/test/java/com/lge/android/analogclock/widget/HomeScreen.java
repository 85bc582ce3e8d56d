/*
 * Every method works on one shared Application and Robolectric's AppWidgetManager shadow. place
 * binds an id and broadcasts to the provider, configure and choose drive a screen, and view, text
 * and face read back what the manager holds for an id. Ids come from a per-instance counter
 * starting at 1, so a fresh HomeScreen in each test hands out 1, 2, 3 in turn. Each action ends in
 * idle, so main-looper work is done before the caller asserts.
 */
package com.lge.android.analogclock.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Plays the phone's home screen under Robolectric: it binds widget ids, sends the providers the
 * broadcasts a home screen sends, opens configure screens and taps them. The widget's own classes,
 * as the manifest joins them, do the rest.
 */
public class HomeScreen
{
	public final Application context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	/**
	 * Only ever increases within an instance; delete rebinds an id elsewhere and never frees it
	 * for reuse.
	 */
	private int nextId = 1;

	/** Robolectric keeps its class loader across tests: the widget's static state starts afresh here, as in a new process. */
	public HomeScreen()
	{
		AnalogClockService.mWidgetIdList = null;
		AnalogClockWidget.RESTARTSERVICE = false;
		AnalogClockConfigure.viewType = Integer.MIN_VALUE;
	}

	/** Binds a new id for the provider and sends ENABLED (first one of its size) and UPDATE. */
	public int place(Class<? extends AppWidgetProvider> provider)
	{
		final ComponentName component = new ComponentName(context, provider);
		// Read before binding, so only the first id of this exact provider gets ENABLED.
		final boolean first = manager.getAppWidgetIds(component).length == 0;
		final int id = nextId++;
		shadowOf(manager).bindAppWidgetId(id, component);
		if (first)
			send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// UPDATE carries just the new id.
		send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		return id;
	}

	/** Places a widget and draws it with a stored face, as OK does, but leaves the configure screen's static state alone. */
	public int draw(Class<? extends AppWidgetProvider> provider, int face)
	{
		// Wrapped in an array because setWidgetType and update both take id arrays.
		final int[] id = { place(provider) };
		AnalogClockWidget.setWidgetType(context, id, face);
		// Storing comes first because update leaves a widget with no stored face undrawn, as
		// WidgetTest shows.
		AnalogClockWidget.update(context, id);
		return id[0];
	}

	/**
	 * Removes a widget: unbinds its id and sends DELETED. Robolectric's manager has no unbind, so the
	 * id goes to a component that is no provider.
	 */
	public void delete(Class<? extends AppWidgetProvider> provider, int id)
	{
		shadowOf(manager).bindAppWidgetId(id, new ComponentName("removed", "removed"));
		send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/** Hands a broadcast to the provider that the manifest registered, and to no other. */
	public void send(Class<? extends AppWidgetProvider> provider, Intent intent)
	{
		// onReceive is called directly, so only the named provider class sees the intent, even
		// when another registered receiver would match its action.
		intent.setComponent(new ComponentName(context, provider));
		for (ShadowApplication.Wrapper registered : shadowOf(context).getRegisteredReceivers())
			if (registered.broadcastReceiver.getClass() == provider)
				registered.broadcastReceiver.onReceive(registered.context, intent);
		// Runs whatever the provider posted to the main looper before the caller inspects the
		// result.
		idle();
	}

	/** Opens a configure screen with the widget id, as the home screen does after placing it. */
	public <A extends Activity> ActivityController<A> configure(Class<A> screen, int id)
	{
		final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup runs create, start, postCreate, resume and visible, so the gallery is laid out and
		// the buttons respond when this returns.
		final ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	/** Moves the configure screen's gallery to a face and presses OK. */
	public void choose(Activity screen, int position)
	{
		((Gallery) screen.findViewById(R.id.viewtype_gallery)).setSelection(position);
		// Idling between selecting and clicking lets a selection callback the gallery posts run
		// before OK is pressed.
		idle();
		screen.findViewById(R.id.ok_button).performClick();
		idle();
	}

	/** The view that the widget shows now, or null while it is undrawn. */
	public View view(int id)
	{
		// Null until the widget has been sent a view; afterwards, the view built from its latest
		// RemoteViews.
		return shadowOf(manager).getViewFor(id);
	}

	/** The text of a TextView on the widget's view. */
	public String text(int id, int textView)
	{
		// Throws when the widget is undrawn or its face lacks that view, since view(id) or
		// findViewById is then null.
		return ((TextView) view(id).findViewById(textView)).getText().toString();
	}

	/** The name of the layout that the widget shows, or null while it is undrawn. */
	public String face(int id)
	{
		final View view = view(id);
		// The drawn view carries its layout resource id as a tag keyed by
		// android.R.id.widget_frame, and getResourceEntryName turns it into a name such as
		// widget_layout03.
		return view == null ? null
				: context.getResources().getResourceEntryName((Integer) view.getTag(android.R.id.widget_frame));
	}

	/** Moves Robolectric's clock, which starts near 1970, to the given time. */
	public static void setClock(LocalDateTime time)
	{
		// The local time is taken in the JVM's default zone and converted to epoch millis.
		final long millis = time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The shadow clock can only be moved by a delta, so it advances by the difference from
		// now: e.g. now at 1000 ms and a target of 5000 ms advances it by 4000 ms.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis - ShadowSystemClock.currentTimeMillis()));
	}

	/**
	 * Runs every task now queued on the main looper; this delivers the broadcasts, posted redraws
	 * and selection callbacks in these tests.
	 */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
