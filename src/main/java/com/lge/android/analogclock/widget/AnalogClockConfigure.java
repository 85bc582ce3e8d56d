/*
 * Lets the user pick a clock face for one newly placed 2x2 widget and saves that choice. onCreate
 * reads the widget id and sets the static flags that ViewTypeAdapter reads. It then fills a
 * gallery with that adapter and presets a cancelled result. Scrolling the gallery records the
 * layout id for the shown position in tempType. OK copies tempType into the static viewType,
 * stores it for the widget through AnalogClockWidget.setWidgetType, redraws the widget and returns
 * RESULT_OK. onDestroy treats viewType still at Integer.MIN_VALUE as a launch that was never
 * confirmed.
 */
package com.lge.android.analogclock.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lge.android.analogclock.widget_4x3.AnalogClockConfigure_4x3;

public class AnalogClockConfigure extends Activity 
{
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no extras, which makes onCreate
	 * finish at once.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Public and static; Integer.MIN_VALUE marks that OK was not pressed during this launch.
	 */
	public static int viewType = Integer.MIN_VALUE;
	public static boolean is2x2 = true;
	
	private Context _context;
	/**
	 * Layout id of the face the gallery currently shows. It reaches viewType only when OK is
	 * pressed, and holds the int default 0 until the gallery first reports a selection.
	 */
	private int tempType;
	private ViewTypeGallery gallery;
	private Animation mAniFromLeft, mAniFromRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Both flags are read by ViewTypeAdapter.getCount and getView. They must be set before
		// setChoiceViewType attaches the adapter so the 2x2 list is served.
		is2x2 = true;
		AnalogClockConfigure_4x3.is4x3 = false;
		// Each launch starts unconfirmed, so a cancel after an earlier OK still counts as cancelled.
		viewType = Integer.MIN_VALUE;
		_context = getApplicationContext();
		setContentView(R.layout.configure_layout);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) 
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// A missing or invalid id gives nothing to configure, so the screen closes at once.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) 
			finish();
		else 
		{
			setAniFromXML();
			setChoiceViewType();
			setButtonListener();

			// Presetting RESULT_CANCELED with the id means that leaving by Back reports the
			// placement as cancelled to the host. OK later replaces this with RESULT_OK.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
	}
	
	@SuppressWarnings("unused")
	private void setChoiceViewType()
	{
		try 
		{
			final ImageButton leftButton = findViewById(R.id.left_button);
            final ImageButton rightButton = findViewById(R.id.right_button);
            gallery = findViewById(R.id.viewtype_gallery);
			
			// Both arrow buttons start hidden.
			rightButton.setVisibility(View.INVISIBLE);
	        leftButton.setVisibility(View.INVISIBLE);

			gallery.setAdapter(new ViewTypeAdapter(this));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	        {
	            @Override
	            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
	            {
	            	// Positions map one-to-one onto the ten 2x2 layouts, in the same order as
	            	// ViewTypeAdapter.resClocks. For example, position 3 selects widget_layout03.
	            	// A position outside 0..9 leaves tempType unchanged.
	            	switch(position)
	        		{
	        			case 0 : tempType = R.layout.widget_layout00; break;
	        			case 1 : tempType = R.layout.widget_layout01; break;
	        			case 2 : tempType = R.layout.widget_layout02; break;
	        			case 3 : tempType = R.layout.widget_layout03; break;
	        			case 4 : tempType = R.layout.widget_layout04; break;
	        			case 5 : tempType = R.layout.widget_layout05; break;
	        			case 6 : tempType = R.layout.widget_layout06; break;
	        			case 7 : tempType = R.layout.widget_layout07; break;
	        			case 8 : tempType = R.layout.widget_layout08; break;
	        			case 9 : tempType = R.layout.widget_layout09; break;
	        		}
                    TextView tv = findViewById(R.id.slash);
                    // Shows a one-based counter: position 2 of 10 faces reads "3 / 10".
                    tv.setText(String.valueOf(position+1) + " / " + gallery.getCount());
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) 
	            {
	            }
	        });
	        gallery.setOnTouchListener(new View.OnTouchListener() 
	        {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) 
	            {
	                switch (event.getAction()) 
	                {
	                    // On touch-down the arrows are chosen by position. The first face shows
	                    // only the right arrow, the last face shows only the left arrow, and any
	                    // other face shows both, each with its slide-in animation.
	                    case MotionEvent.ACTION_DOWN: 
	                		if(gallery.getSelectedItemPosition() == 0)
							{
								leftButton.setVisibility(View.INVISIBLE);
								rightButton.setVisibility(View.VISIBLE);
								rightButton.setAnimation(mAniFromLeft);
								rightButton.startAnimation(mAniFromLeft);
							}
							else if(gallery.getSelectedItemPosition() == gallery.getCount() - 1)
							{
								leftButton.setVisibility(View.VISIBLE);
								leftButton.setAnimation(mAniFromRight);
								leftButton.startAnimation(mAniFromRight);
								rightButton.setVisibility(View.INVISIBLE);
							}
							else
							{
								leftButton.setVisibility(View.VISIBLE);
								leftButton.setAnimation(mAniFromRight);
								leftButton.startAnimation(mAniFromRight);
								rightButton.setVisibility(View.VISIBLE);
								rightButton.setAnimation(mAniFromLeft);
								rightButton.startAnimation(mAniFromLeft);
							}
	                		rightButton.setVisibility(View.INVISIBLE);
	        				leftButton.setVisibility(View.INVISIBLE);
	                		break;
	                }
					// Returning false leaves the event unconsumed, so the gallery still scrolls.
					return false;
	            }
	        });
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void setButtonListener()
	{
		Button okButton = findViewById(R.id.ok_button);		
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					final Context cont = AnalogClockConfigure.this;
					
					// Moving viewType off Integer.MIN_VALUE is what makes onDestroy treat this
					// launch as confirmed.
					viewType = tempType;

					final Intent setDataintent = new Intent();
					setDataintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					setResult(RESULT_OK, setDataintent);
					
					int [] ids = {appWidgetId};
					// The face is stored under the widget id before update runs, because update
					// draws nothing for an id with no stored type.
					AnalogClockWidget.setWidgetType(cont, ids, viewType);
					
					AnalogClockWidget.update(cont, ids);
					finish();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Reached only for a launch that was never confirmed. When no widget is tracked (the list
		// is null or empty), restartPackage is called for this package.
		if(viewType == Integer.MIN_VALUE)
		{
			if(AnalogClockService.mWidgetIdList == null)
			{
				final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
			else if(AnalogClockService.mWidgetIdList.size() == 0)
			{
				final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
			}
		}
	}
	
	// Gallery 함수
	public void setAniFromXML()
	{
		// Both animations are loaded once and reused on every touch. onCreate calls this before
		// setChoiceViewType, so the touch handler never sees null.
		mAniFromLeft = AnimationUtils.loadAnimation(this, R.anim.configure_animation_toleft);	
		mAniFromRight = AnimationUtils.loadAnimation(this, R.anim.configure_animation_toright);	
		mAniFromLeft.setRepeatCount(0);
		mAniFromRight.setRepeatCount(0);
	}
}
