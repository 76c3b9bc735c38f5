/*
 * Text view whose text uses the font in the asset bauhaus.ttf, set once the base class's text size
 * handling has finished.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class BauhausTextView extends DeviceSpecificCorrectiveTextView {
	
	public BauhausTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}
	
	public BauhausTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}
	
	public BauhausTextView(Context context) {
		super(context);
		defineTypeFace(context);
	}
	
	/**
	 * Each call reads the asset again and replaces the current typeface.
	 */
	public void defineTypeFace(Context context) {
	     Typeface tf = Typeface.createFromAsset(context.getAssets(),"bauhaus.ttf");
	     this.setTypeface(tf);
	}
}
