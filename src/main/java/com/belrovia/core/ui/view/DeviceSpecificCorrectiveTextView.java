package com.belrovia.core.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base text view that scales text down to 0.58 of its size on the GT-P1000 model only.
 */
public class DeviceSpecificCorrectiveTextView extends TextView {
	
	public DeviceSpecificCorrectiveTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (Build.MODEL.equals("GT-P1000")) { 
			// getTextSize returns pixels while setTextSize takes scaled units, so the size is
			// turned back into scaled units and re-applied through the 0.58 factor once at
			// construction.
			this.setTextSize(this.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
		}
	}
	
	public DeviceSpecificCorrectiveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.MODEL.equals("GT-P1000")) { 
			this.setTextSize(this.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
		}
	}
	
	public DeviceSpecificCorrectiveTextView(Context context) {
		super(context);
		if (Build.MODEL.equals("GT-P1000")) { 
			this.setTextSize(this.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
		}
	}
	
	@Override
	public void setTextSize(float fontSizeInDip) {
		if (Build.MODEL.equals("GT-P1000")) { //scale text down on this model
			// Example: 20 becomes 11.6. Every call is scaled, so feeding back getTextSize shrinks
			// the text again each time.
			super.setTextSize(fontSizeInDip * 0.58f);
		} else {
			super.setTextSize(fontSizeInDip);
		}
	}
}
