/*
 * Draws the 2x2 analog clock widgets and keeps each widget's chosen face in WIDGET_TYPE_PREFS
 * under "KEY_WIDGET_TYPE" plus the widget id. Lifecycle callbacks start AnalogClockService when
 * widgets update. They stop it, after setting the static RESTARTSERVICE flag, once the shared
 * mWidgetIdList empties or no widget of either size remains. update reads each widget's stored
 * layout, fills the date digits for the calendar face, records the id, attaches a click that sends
 * "reupdateview" to the service, and pushes the RemoteViews. A widget with no stored type is left
 * undrawn.
 */
package com.lge.android.analogclock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class AnalogClockWidget extends AppWidgetProvider
{
	private static ComponentName thisWidget = new ComponentName("com.lge.android.analogclock.widget","com.lge.android.analogclock.widget.AnalogClockWidget");
	private static Time date;
	/**
	 * Set just before stopService, so that AnalogClockService.onDestroy finishes instead of
	 * starting itself again.
	 */
	public static boolean RESTARTSERVICE = false;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
		if(intent != null && intent.getAction() != null)
		{
			// Forwards the launcher's workspace-change broadcast to the service only while at
			// least one 2x2 widget of this package is placed.
			if(intent.getAction().equals("com.lge.launcher.CHANGE_WORKSPACE") && AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), context.getPackageName() +".AnalogClockWidget")).length > 0) 
			{
		           Intent serviceIntent = new Intent(context, AnalogClockService.class);
		           serviceIntent.setAction(intent.getAction());
		           context.startService(serviceIntent);	            
			}
		}
	}

	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
		// Runs when the first widget of this provider is placed. These preset keys also make the
		// preferences non-empty, so the service's default-seeding step is skipped while they
		// remain.
		SharedPreferences.Editor prefs = context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE).edit();

        prefs.putInt("com.lge.launcher.Default",0);
        prefs.putInt("com.lge.launcher.Rainy",1);
        prefs.putInt("com.lge.launcher.Pink",2);
        prefs.putInt("com.lge.launcher.Black",4);
        prefs.putInt("com.lge.launcher.White",5);
        
        prefs.commit();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// The list is made even when update draws nothing, so that onDeleted still drops the
		// stored type and stops the service.
		if(AnalogClockService.mWidgetIdList == null)
			AnalogClockService.mWidgetIdList =  new ArrayList<Integer>();
		
		context.startService(new Intent(context, AnalogClockService.class));

		update(context, appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);

		if(AnalogClockService.mWidgetIdList != null)
		{
			removeWidgetType(context, appWidgetIds);
			
			// Each deleted id removes at most one matching entry. The Integer from the list is
			// unboxed for the == comparison against the int id.
			for(int i=0; i<appWidgetIds.length; i++){
				for(int j=0; j<AnalogClockService.mWidgetIdList.size(); j++){
					if(AnalogClockService.mWidgetIdList.get(j) == appWidgetIds[i]){
						AnalogClockService.mWidgetIdList.remove(j);
						break;
					}
				}
			}
			
			// When no tracked widget remains, the service is stopped with the flag set so it does
			// not restart, and the list is reset to null.
			if(AnalogClockService.mWidgetIdList.size() == 0)
			{
				RESTARTSERVICE = true;
				context.stopService(new Intent(context, AnalogClockService.class));
				AnalogClockService.mWidgetIdList = null;
			}
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		
		// The service and the id list are shared with the 4x3 widgets, so they stay while one exists.
		if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), "com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3")).length == 0)
		{
			RESTARTSERVICE = true;
			context.stopService(new Intent(context, AnalogClockService.class));
			
			AnalogClockService.mWidgetIdList = null;
		}
	}

	public static void update(Context context, int[] appWidgetIds)
	{
		try
		{
			// A null array means every placed 2x2 widget. A failure on one id is caught inside the
			// per-id update, so later ids still draw.
			if(appWidgetIds == null)
				appWidgetIds = getAppWidgetIds(context);

			for(int appWidgetId : appWidgetIds)
				update(context, appWidgetId);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static void update(Context context, int appWidgetId)
	{
		try
		{
			final AppWidgetManager gm = AppWidgetManager.getInstance(context);
			final int widgetType = getWidgetType(context, appWidgetId);			
			// Integer.MIN_VALUE is getWidgetType's value for an id with no stored face, for
			// example one whose configuration was never confirmed.
			if(widgetType != Integer.MIN_VALUE)
			{
				final RemoteViews views = new RemoteViews(context.getPackageName(), widgetType);

				if(widgetType == R.layout.widget_layout01)
				{
					date = new Time();
					date.setToNow();
					
					// Splits the day of month across two digit views: 27 gives "2" and "7", while
					// 5 gives "0" and "5".
					String date_str = String.valueOf(date.monthDay);
					if(date_str.length() == 2)
					{
						views.setTextViewText(R.id.date_tenth, String.valueOf(date_str.charAt(0)));
						views.setTextViewText(R.id.date_first, String.valueOf(date_str.charAt(1)));
					}
					else
					{
						views.setTextViewText(R.id.date_first, String.valueOf(date_str.charAt(0)));
						views.setTextViewText(R.id.date_tenth, "0");
					}
				}

				// A new process, e.g. a restarted sticky service, has no list yet. Each id is tracked
				// once, however often it is redrawn.
				if(AnalogClockService.mWidgetIdList == null)
					AnalogClockService.mWidgetIdList = new ArrayList<Integer>();
				if(!AnalogClockService.mWidgetIdList.contains(appWidgetId))
					AnalogClockService.mWidgetIdList.add(appWidgetId);
				AnalogClockWidget.pendingIntentView(context, views);

				gm.updateAppWidget(appWidgetId, views);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void pendingIntentView(Context context, RemoteViews updateViews)
	{
		final Intent intent = new Intent(context, AnalogClockService.class);
		intent.setAction("reupdateview");

		// Every widget gets an equal PendingIntent (same request code and intent). A tap on
		// layout_analog therefore runs onStartCommand with "reupdateview", which redraws the
		// widgets.
		updateViews.setOnClickPendingIntent(R.id.layout_analog, PendingIntent.getService(context, 0, intent, 0));
	}

	public static int[] getAppWidgetIds(Context context)
	{
		int[] appWidgetIds = null;

		try
		{
			final AppWidgetManager gm = AppWidgetManager.getInstance(context);
			appWidgetIds = gm.getAppWidgetIds(thisWidget);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Null when the AppWidgetManager lookup throws.
		return appWidgetIds;		
	}
	
	public static void setWidgetType(Context context, int[] ids, int type) 
	{
        if (ids != null && ids.length > 0) 
        {
            final SharedPreferences.Editor prefs = context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE).edit();
            for (int i : ids)
            {
                // The same type is written for each id, and a single commit saves them all.
                prefs.putInt("KEY_WIDGET_TYPE" + i, type);
            }
            prefs.commit();
        }
	}
	
	private static int getWidgetType(Context context, int appWidgetId) 
	{
		final SharedPreferences prefs = context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE);
		// Integer.MIN_VALUE is returned for an id that was never set or has already been removed.
		return prefs.getInt("KEY_WIDGET_TYPE" + appWidgetId, Integer.MIN_VALUE);
	}
	
    public static void removeWidgetType(Context context, int[] ids) 
    {
        if (ids == null || ids.length == 0)
        {
            return;
        }

        final SharedPreferences.Editor prefs = context.getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE).edit();
        for (int i : ids) 
        {
            prefs.remove("KEY_WIDGET_TYPE" + i);
        }
        prefs.commit();
    }
}
