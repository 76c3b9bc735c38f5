/*
 * Text view using the font from the asset century_gothic.ttf, set in every constructor right after
 * the base class has applied its device-specific text sizing.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CenturyGothicBoldTextView extends DeviceSpecificCorrectiveTextView {
	
	public CenturyGothicBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}
	
	public CenturyGothicBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}
	
	public CenturyGothicBoldTextView(Context context) {
		super(context);
		defineTypeFace(context);
	}
	
	/**
	 * Reads the asset on each call, so each view instance loads its own Typeface.
	 */
	public void defineTypeFace(Context context) {
	     Typeface tf = Typeface.createFromAsset(context.getAssets(),"century_gothic.ttf");
	     this.setTypeface(tf);
	}
}
