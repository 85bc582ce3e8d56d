/*
 * Supplies the clock-face previews for the configuration gallery. The list it serves depends on
 * two static flags: AnalogClockConfigure.is2x2 selects the ten 2x2 layouts, and otherwise
 * AnalogClockConfigure_4x3.is4x3 selects the four 4x3 layouts.
 */
package com.lge.android.analogclock.widget;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.android.analogclock.widget_4x3.AnalogClockConfigure_4x3;

public class ViewTypeAdapter extends BaseAdapter 
{
	private Context context;
	
	/**
	 * Order matches the position switch in AnalogClockConfigure, so preview n is layout
	 * widget_layout0n.
	 */
	private int resClocks [] = {
		R.layout.widget_layout00,
		R.layout.widget_layout01,
		R.layout.widget_layout02,
		R.layout.widget_layout03,
		R.layout.widget_layout04,
		R.layout.widget_layout05,
		R.layout.widget_layout06,
		R.layout.widget_layout07,
		R.layout.widget_layout08,
		R.layout.widget_layout09};
	
	/**
	 * Listed as 03, 00, 01, 02, so position 0 previews widget_layout4x3_03.
	 */
	private int resClocks_4x3 [] = {
			R.layout.widget_layout4x3_03,
			R.layout.widget_layout4x3_00,
			R.layout.widget_layout4x3_01,
			R.layout.widget_layout4x3_02
			
		};
	
	public ViewTypeAdapter(Context context) 
	{
		this.context = context;		
	}

	@Override
	public int getCount() 
	{
		// When both flags are false, the 2x2 length is reported.
		return (AnalogClockConfigure.is2x2) ? resClocks.length : 
			(AnalogClockConfigure_4x3.is4x3) ? resClocks_4x3.length : resClocks.length;				
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}
	
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) 
	{
		// The position serves as the id because getItem has no backing object.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView는 재사용되는 뷰(View).
		// 성능을 최적화하기 위해서 사용된다.
		if (convertView == null) {
			try {
				if (AnalogClockConfigure.is2x2) {

					convertView = View.inflate(context, resClocks[position],
							null);

					// Position 1 is the calendar face. Like AnalogClockWidget.update, it shows
					// today's day as two digits (day 9 becomes "0" and "9"), and its inner layout
					// gets fixed padding.
					if (position == 1) // Calendar Image
					{
						Time date = new Time();
						date.setToNow();

						String date_str = String.valueOf(date.monthDay);

						LinearLayout l = convertView
								.findViewById(R.id.widget_layout_01);
						TextView date_tenth = convertView
								.findViewById(R.id.date_tenth);
						TextView date_first = convertView
								.findViewById(R.id.date_first);

						if (date_str.length() == 2) {
							date_tenth
									.setText(String.valueOf(date_str.charAt(0)));
							date_first
									.setText(String.valueOf(date_str.charAt(1)));
						} else {
							date_tenth.setText("0");
							date_first
									.setText(String.valueOf(date_str.charAt(0)));
						}

						l.setPadding(45, 95, 0, 0);
					}
				}else {
					
					// Reached only when is2x2 is false; if is4x3 is also false, nothing is
					// inflated.
					if (AnalogClockConfigure_4x3.is4x3) {
						convertView = View.inflate(context, resClocks_4x3[position], null);
					}
				}
				
				
			}
			catch (Exception e ){
				// A failed inflate is logged and convertView stays null.
				e.printStackTrace();
			}			
		}
		
		return convertView;
	}
}
