/*
 * A Gallery subclass with no added behaviour, so the layout can name it and inflate it with XML
 * attributes.
 */
package com.lge.android.analogclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The face gallery of configure_layout. The configuration screens use only Gallery's own members.
 */
public class ViewTypeGallery extends Gallery
{
	public ViewTypeGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
