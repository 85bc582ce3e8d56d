/*
 * Configuration screen for a newly placed 4x3 clock widget. It reads the widget id from the
 * launching intent and finishes at once if there is none; otherwise it loads the arrow animations,
 * builds the style gallery and the OK handler, and presets a canceled result. Each gallery
 * selection maps its position to a layout resource in tempType and updates a "n / count" label,
 * while touches animate the left/right arrow buttons according to the current position. OK copies
 * tempType into the static viewType, returns RESULT_OK, stores the type through
 * AnalogClockWidget.setWidgetType and refreshes that widget.
 */
package com.lge.android.analogclock.widget_4x3;

import android.app.Activity;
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

import com.lge.android.analogclock.widget.AnalogClockConfigure;
import com.lge.android.analogclock.widget.AnalogClockWidget;
import com.lge.android.analogclock.widget.R;
import com.lge.android.analogclock.widget.ViewTypeAdapter;
import com.lge.android.analogclock.widget.ViewTypeGallery;

public class AnalogClockConfigure_4x3 extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id; onCreate finishes the
	 * activity in that case.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Context _context;
	private Animation mAniFromLeft;
	private Animation mAniFromRight;
	private ViewTypeGallery gallery;

	/**
	 * Static, so it outlives this activity; holds Integer.MIN_VALUE until OK is first pressed,
	 * then a layout resource id.
	 */
	public static int viewType = Integer.MIN_VALUE; // default

	/**
	 * Layout resource id of the currently selected gallery item; it reaches viewType only when OK
	 * is pressed.
	 */
	private int tempType; // Temporary view type

	public static boolean is4x3 = true; // 4x3 / 2x2
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = getApplicationContext();
		// Marks this as a 4x3 session and clears the 2x2 flag on the other configure class.
		is4x3 = true;
		AnalogClockConfigure.is2x2 = false;
		setContentView(R.layout.configure_layout);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// getExtras() is null when the intent carries no extras, so the id then stays invalid.
		if (extras != null)
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		} else {
			// The animations must exist before setChoiceViewType installs the touch listener that
			// plays them.
			setAniFromXML();
			setChoiceViewType();
			setButtonListener();
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Presets a canceled result carrying the id, so leaving by Back reports the widget as
			// not configured; the OK handler replaces it with RESULT_OK.
			setResult(RESULT_CANCELED, resultValue);

		}

	}

	private void setChoiceViewType() {

		try {

			ImageButton leftButton = findViewById(R.id.left_button);
			ImageButton rightButton = findViewById(R.id.right_button);
			gallery = findViewById(R.id.viewtype_gallery);

			// Start
			rightButton.setVisibility(android.view.View.VISIBLE);
			// The gallery starts on its first item, so only the right arrow is visible.
			leftButton.setVisibility(android.view.View.INVISIBLE);

			gallery.setAdapter(new ViewTypeAdapter(this));
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// Gallery order differs from the layout suffixes: position 0 maps to
					// widget_layout4x3_03, and positions 1, 2, 3 map to _00, _01, _02. Any other
					// position leaves tempType unchanged.
					switch (position) {
					case 0:
						tempType = R.layout.widget_layout4x3_03;
						break;
					case 1:
						tempType = R.layout.widget_layout4x3_00;
						break;
					case 2:
						tempType = R.layout.widget_layout4x3_01;
						break;
					case 3:
						tempType = R.layout.widget_layout4x3_02;
						break;
					}
					
					TextView tv = findViewById(R.id.slash);
					// One-based counter; for example, position 2 in a four-item gallery reads "3 /
					// 4".
					tv.setText(String.valueOf(position + 1) + " / " +gallery.getCount());
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			gallery.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// On the first item only the right arrow is shown and animated, on the
						// last item only the left, and in between both.
						if (gallery.getSelectedItemPosition() == 0) {
							leftButton
									.setVisibility(android.view.View.INVISIBLE);
							rightButton
									.setVisibility(android.view.View.VISIBLE);

							rightButton.setAnimation(mAniFromLeft);
							rightButton.startAnimation(mAniFromLeft);

						} else if (gallery.getSelectedItemPosition() == gallery
								.getCount() - 1) {
							leftButton
									.setVisibility(android.view.View.VISIBLE);
							leftButton.setAnimation(mAniFromRight);
							leftButton.startAnimation(mAniFromRight);
							rightButton
									.setVisibility(android.view.View.INVISIBLE);

						} else {
							leftButton
									.setVisibility(android.view.View.VISIBLE);
							leftButton.setAnimation(mAniFromRight);
							leftButton.startAnimation(mAniFromRight);
							rightButton
									.setVisibility(android.view.View.VISIBLE);
							rightButton.setAnimation(mAniFromLeft);
							rightButton.startAnimation(mAniFromLeft);

						}
						rightButton.setVisibility(android.view.View.INVISIBLE);
						leftButton.setVisibility(android.view.View.INVISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						break;
					default:
						break;

					}

					// Returning false leaves the event unconsumed, so the gallery still scrolls
					// and selects as usual.
					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setButtonListener() {
		Button okButton = findViewById(R.id.ok_button);
		okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					final Context context = AnalogClockConfigure_4x3.this;
					viewType = tempType;

					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					setResult(RESULT_OK, resultValue);
					// The widget helpers take an id array, so the single id is wrapped in one.
					int[] appWidgetIds = new int[] { appWidgetId };
					// The chosen type is stored for this id before update is called on the same
					// id.
					AnalogClockWidget.setWidgetType(context, appWidgetIds,
							viewType);

					AnalogClockWidget.update(context, appWidgetIds);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void setAniFromXML(){
		mAniFromLeft = AnimationUtils.loadAnimation(this, R.anim.configure_animation_toleft);
		mAniFromRight = AnimationUtils.loadAnimation(this, R.anim.configure_animation_toright);
		// A repeat count of 0 makes each animation play once per touch.
		mAniFromLeft.setRepeatCount(0);
		mAniFromRight.setRepeatCount(0);
	}
	
	

}
