/*
 * Text view that draws its text in the font from the asset alba.ttf, applied after the base class
 * has made its device-specific text size change.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class AlbaTextView extends DeviceSpecificCorrectiveTextView {
	
	public AlbaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}
	
	public AlbaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}
	
	public AlbaTextView(Context context) {
		super(context);
		defineTypeFace(context);
	}
	
	/**
	 * Loads the asset anew on each call.
	 */
	public void defineTypeFace(Context context) {
	     Typeface tf = Typeface.createFromAsset(context.getAssets(),"alba.ttf");
	     this.setTypeface(tf);
	}
}
