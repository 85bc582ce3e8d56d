/*
 * App widget provider for the 4x3 clock that keeps the static id list shared with
 * AnalogClockService in step with the widget lifecycle. onUpdate creates the list if it is missing
 * and then delegates drawing to AnalogClockWidget.update. onDeleted removes the stored types and
 * the matching ids; when the list becomes empty it stops the service, nulls the list and sets
 * RESTARTSERVICE. onDisabled stops the service the same way, but only when
 * AnalogClockWidget.getAppWidgetIds reports none left. onReceive forwards the launcher's
 * workspace-change broadcast to the service while at least one 4x3 instance exists.
 */
package com.lge.android.analogclock.widget_4x3;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lge.android.analogclock.widget.AnalogClockService;
import com.lge.android.analogclock.widget.AnalogClockWidget;

import java.util.ArrayList;

public class AnalogClockWidget_4x3 extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		super.onDeleted(context, appWidgetIds);
		// A null list means the service state was already torn down, so nothing is removed.
		if (AnalogClockService.mWidgetIdList != null) {
			AnalogClockWidget.removeWidgetType(context, appWidgetIds);

			for (int i = 0; i < appWidgetIds.length; i++) {
				// Only the first matching entry is removed for each deleted id; the break stops
				// the scan because indices shift after a remove. Comparing Integer with int
				// unboxes, so values rather than references are compared.
				for (int j = 0; j < AnalogClockService.mWidgetIdList.size(); j++) {
					if (AnalogClockService.mWidgetIdList.get(j) == appWidgetIds[i]) {
						AnalogClockService.mWidgetIdList.remove(j);
						break;
					}
				}

			}

			if (AnalogClockService.mWidgetIdList.size() == 0) {
				AnalogClockWidget.RESTARTSERVICE = true; // All Widget were
															// removed, Next
															// time. restart
															// service
				context.stopService(new Intent(context,
						AnalogClockService.class)); // Stop Service
				// Nulling the list makes the next onUpdate start a fresh one.
				AnalogClockService.mWidgetIdList = null;
			}
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		// The service and the id list are shared with the 2x2 widgets, so they stay while one
		// exists.
		if (AnalogClockWidget.getAppWidgetIds(context).length == 0) {
			AnalogClockWidget.RESTARTSERVICE = true; // When all widgets are
														// disabled
			context.stopService(new Intent(context, AnalogClockService.class));
			AnalogClockService.mWidgetIdList = null;
		}
	}

	@Override
	public void onEnabled(Context context) {
		
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.lge.launcher.CHANGE_WORKSPACE")) {

			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context.getPackageName(),
					"com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3");
			int[] appWidgetIds = manager.getAppWidgetIds(widget);
			// The action is copied onto the service intent, so the service receives the same
			// workspace-change action.
			if (appWidgetIds.length > 0) {
				Intent i = new Intent(context, AnalogClockService.class);
				i.setAction(intent.getAction());
				context.startService(i);
			}

		} 
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Created lazily here because onDeleted and onDisabled reset it to null.
		if (AnalogClockService.mWidgetIdList == null) {
			AnalogClockService.mWidgetIdList = new ArrayList<Integer>();
		}
		AnalogClockWidget.update(context, appWidgetIds);
	}
}
