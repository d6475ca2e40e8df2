/*
 * A TextView whose three constructors each load the good_times_rg.ttf asset font and apply it, so
 * the typeface is used whether the view is built in code or inflated from XML.
 */
package com.tormerex.mp3musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// set the typeface of this widget
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"good_times_rg.ttf"));
	}

	public FontTextView(Context context) {
		super(context);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"good_times_rg.ttf"));
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"good_times_rg.ttf"));
	}



	/**
	 * Drawing is left to TextView unchanged.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
} // class FontTextView
