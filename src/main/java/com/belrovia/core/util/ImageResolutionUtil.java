/*
 * Chooses image densities for the device through a lazily created singleton. A fixed table of
 * xhdpi, hdpi, mdpi and ldpi dpi values, in descending order, drives the step-up and step-down
 * methods. getClosestDensity combines the screen's dpi with its size class to pick a
 * resource-bucket name, and adjustImageDensity reloads an ImageView's drawable at the next lower
 * density. Every screen query goes through the application context held by ContextUtil.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class ImageResolutionUtil {
	
	private static ImageResolutionUtil instance;
	/**
	 * The table must stay in descending order, because both step methods depend on it to find the
	 * nearest neighbour.
	 */
	int[] SCREEN_DENSITIES = {DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_LOW};
	
	public static ImageResolutionUtil getInstance(){
		if(instance == null){
			instance = new ImageResolutionUtil();
		}
		return instance;
	}
	
	public int adjustImageDensity(ImageView imageView, int density){
		// The view's tag must hold the drawable's resource id as an Integer.
		int resourceId = (Integer) imageView.getTag();
		// The density actually used is returned, so a caller can pass it back in to step down
		// again.
		density = ImageResolutionUtil.getInstance().getNextLowestDensity(density);
		imageView.setImageDrawable(imageView.getResources().getDrawableForDensity(resourceId, density));
		return density;
	}
	
	public int getNextLowestDensity(int current_denisity){
		// get next lowest density
		int ret_density = current_denisity;
		// Returns the first table entry below the input, which is the largest such entry. For
		// example, 320 gives 240 and 200 gives 160, while 120 or less comes back unchanged.
		for(int i =0; i < SCREEN_DENSITIES.length; i++){
			if(current_denisity > SCREEN_DENSITIES[i]){
				ret_density = SCREEN_DENSITIES[i];
				break;
			}
		}
		if(ret_density == current_denisity){
			Log.e(getClass().getName().toString()+"#getNextLowestDensity", "Lowest possible density reached");
		} 
		return ret_density;
	}
	
public int getNextHighestDensity(int current_denisity){
		// get next highest density
		int ret_density = current_denisity;
		// Scans from the smallest entry upward and returns the first one above the input. For
		// example, 160 gives 240, while 320 or more comes back unchanged.
		for(int i = SCREEN_DENSITIES.length -1; i >= 0; i--){
			if(current_denisity < SCREEN_DENSITIES[i]){
				ret_density = SCREEN_DENSITIES[i];
				break;
			}
		}
		if(ret_density == current_denisity){
			Log.e(getClass().getName().toString()+"#getNextHighestDensity", "Highest possible density reached");
		} 
		return ret_density;
	}
	
public String getClosestDensity(){
	// Obtain the screen size from the system configuration.
	int screenSize = ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	int screenResolution = ContextUtil.getApplicationContext().getResources().getDisplayMetrics().densityDpi;	
	String closestDensity = "hdpi";

	// TV density is treated as hdpi before the size adjustments below.
	if(DisplayMetrics.DENSITY_TV == screenResolution){
		screenResolution = DisplayMetrics.DENSITY_HIGH;
	}
	
	// Extra-large screens step up two densities and large screens step up one. For example, an
	// xlarge screen at 160 dpi goes 160 → 240 → 320 and maps to "xhdpi". Normal-size mdpi screens
	// drop to ldpi.
	if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		screenResolution = ImageResolutionUtil.getInstance().getNextHighestDensity(screenResolution);
		screenResolution = ImageResolutionUtil.getInstance().getNextHighestDensity(screenResolution);
	}else if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
		screenResolution = ImageResolutionUtil.getInstance().getNextHighestDensity(screenResolution);
	}else if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL && screenResolution == DisplayMetrics.DENSITY_MEDIUM) {
		screenResolution = DisplayMetrics.DENSITY_LOW;
	}
	
	Log.i("ImageResolutionUtil","scren screenResolution is "+screenResolution);
	// Any dpi not in the table, such as one above xhdpi, falls back to "hdpi".
	switch (screenResolution) {
	case DisplayMetrics.DENSITY_HIGH:		
		closestDensity = "hdpi";
		break;
	case DisplayMetrics.DENSITY_XHIGH:
		closestDensity = "xhdpi";
		break;
	case DisplayMetrics.DENSITY_MEDIUM:
		closestDensity = "mdpi";
		break;
	case DisplayMetrics.DENSITY_LOW:
		closestDensity = "ldpi";
		break;
	default:
		closestDensity = "hdpi";
		break;
	}
	
	return closestDensity;
}
	
@SuppressWarnings("deprecation")
	public int getScreenWidth(){
		Display display = ((WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from API 13; older versions use the deprecated getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= 13) { 
			display.getSize(size);
			return size.x;
		}else {
			return display.getWidth();
		}
	}
	
@SuppressWarnings("deprecation")
	public int getScreenHeight(){
		Display display = ((WindowManager) ContextUtil.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= 13) { 
			display.getSize(size);
			return size.y;
		}else {
			return display.getHeight();
		}
	}

}
