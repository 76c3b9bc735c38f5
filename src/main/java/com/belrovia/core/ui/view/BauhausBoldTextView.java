/*
 * Text view that draws its text in the font from the asset bauhausbold.ttf; every constructor runs
 * the base class first, then sets the font.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class BauhausBoldTextView extends DeviceSpecificCorrectiveTextView {
	
	public BauhausBoldTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defineTypeFace(context);
	}
	
	public BauhausBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defineTypeFace(context);
	}
	
	public BauhausBoldTextView(Context context) {
		super(context);
		defineTypeFace(context);
	}
	
	/**
	 * Called last in each constructor; builds a fresh Typeface from assets each time.
	 */
	public void defineTypeFace(Context context) {
	     Typeface tf = Typeface.createFromAsset(context.getAssets(),"bauhausbold.ttf");
	     this.setTypeface(tf);
	}
}
