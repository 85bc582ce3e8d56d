/*
 * Runs in the background to keep the 2x2 and 4x3 clock widgets redrawn. While alive, it holds a
 * receiver for time tick, time, time-zone and date changes, and that receiver redraws the 2x2
 * widgets through AnalogClockWidget.update. Each start command redraws both sizes. For the widget
 * click action or the launcher's workspace-change action, it also seeds a default face for every
 * widget when no preferences are stored. The static mWidgetIdList is shared with the widget and
 * configure classes, which use it to decide when the service may stop or the package may be
 * restarted.
 */
package com.lge.android.analogclock.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Map;

public class AnalogClockService extends Service
{
	/**
	 * Fixed component names used to ask AppWidgetManager for the placed 2x2 and 4x3 widget ids.
	 */
	private static ComponentName thisWidget = new ComponentName("com.lge.android.analogclock.widget","com.lge.android.analogclock.widget.AnalogClockWidget");
	private static ComponentName thisWidget4x3 = new ComponentName("com.lge.android.analogclock.widget","com.lge.android.analogclock.widget_4x3.AnalogClockWidget_4x3");
	public static ArrayList<Integer> mWidgetIdList = null;

	private BroadcastReceiver intentReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_DATE_CHANGED) || 
			   action.equals(Intent.ACTION_TIMEZONE_CHANGED) || 
			   action.equals(Intent.ACTION_TIME_CHANGED) ||
			   action.equals(Intent.ACTION_TIME_TICK)) 
			{
				// The ids come from thisWidget, so these broadcasts redraw only the 2x2 widgets.
				AnalogClockWidget.update(context, getAppWidgetIds());
			}
		}
	};

	private int[] getAppWidgetIds()
	{
		final AppWidgetManager gm = AppWidgetManager.getInstance(this);
		return gm.getAppWidgetIds(thisWidget);
	}

	private void registerIntentReceiver()
	{
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			registerReceiver(intentReceiver, filter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void unregisterIntentReceiver() 
	{
		try
		{
			unregisterReceiver(intentReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		registerIntentReceiver();
	}

	@Override
	public void onDestroy() 
	{
		unregisterIntentReceiver();
		// If no widget class asked for this stop (RESTARTSERVICE is false), the service starts
		// itself again at once. A requested stop clears the flag and lets destruction finish.
		if(!AnalogClockWidget.RESTARTSERVICE)
		{
			startService(new Intent(getApplicationContext(), AnalogClockService.class));
		}
		else
		{
			AnalogClockWidget.RESTARTSERVICE = false;
			super.onDestroy();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		registerIntentReceiver();
		
		final AppWidgetManager gm = AppWidgetManager.getInstance(this);
		int[] appWidgetId2x2 = gm.getAppWidgetIds(thisWidget);
		int[] appWidgetId4x3 = gm.getAppWidgetIds(thisWidget4x3);
		
		if(intent != null && intent.getAction() != null && 
				(intent.getAction().equals("reupdateview") || 
						intent.getAction().equals("com.lge.launcher.CHANGE_WORKSPACE")))
		{
			if(mWidgetIdList == null)
				mWidgetIdList = new ArrayList<Integer>();
			
			final SharedPreferences pref = getSharedPreferences("WIDGET_TYPE_PREFS", Context.MODE_PRIVATE);
        	final Map<String, ?> map = pref.getAll();
		
        	// An empty preferences file means nothing was stored yet. Placed 2x2 widgets then get
        	// widget_layout00 and 4x3 widgets get widget_layout4x3_00. Once any key exists, this
        	// step is skipped.
        	if(map == null || map.size() == 0)
			{
        		if(appWidgetId2x2 != null && appWidgetId2x2.length > 0){
					AnalogClockWidget.setWidgetType(this, appWidgetId2x2, R.layout.widget_layout00);
				}
        		if(appWidgetId4x3 != null && appWidgetId4x3.length > 0){
					AnalogClockWidget.setWidgetType(this, appWidgetId4x3, R.layout.widget_layout4x3_00);
				}
			}
		}

		if(appWidgetId2x2 != null && appWidgetId2x2.length > 0){
			AnalogClockWidget.update(this, appWidgetId2x2);
		}
		if(appWidgetId4x3 != null && appWidgetId4x3.length > 0){
			AnalogClockWidget.update(this, appWidgetId4x3);
		}
		
		// START_STICKY has the system recreate the service after it is killed, with a null intent;
		// the null check above allows for that.
		return START_STICKY;		
	}

}
