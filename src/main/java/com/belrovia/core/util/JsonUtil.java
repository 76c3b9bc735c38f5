/*
 * Loads JSON from files served by WhiteLabelDirectory and applies text and text sizes defined in
 * JSON to TextViews. Text sizes are scaled by the device's screen size class. The loaders log any
 * failure and return null, while the setters log the failure and rethrow it.
 */
package com.belrovia.core.util;

import android.content.res.Configuration;
import android.util.Log;
import android.widget.TextView;

import com.belrovia.core.store.WhiteLabelDirectory;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	public static JSONObject extractJSONObject(String path)
	{
		JSONObject jobject = null;
	    try
	    {
	        // The buffer is sized from available() and filled by a single read call, so the result
	        // is whatever bytes that call returns, decoded with the platform default charset.
	        InputStream is = WhiteLabelDirectory.getInstance().getFile(path);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        String json = new String(buffer);
	        jobject = new JSONObject(json);
	    }
	    catch (Exception ex)
	    {
	        // A missing file, a read error and malformed JSON all end here, so callers must check
	        // for null.
	        Log.e(JsonUtil.class.getName().toString()+"#extractJSONObject", "Error retrieving JSON object", ex);
	        jobject = null;
	    }
	    return jobject;
	}
	
	public static JSONArray extractJSONArray(String path)
	{
		JSONArray jarray = null;
	    try
	    {
	        InputStream is = WhiteLabelDirectory.getInstance().getFile(path);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        String json = new String(buffer);
	        jarray = new JSONArray(json);
	    }
	    catch (Exception ex)
	    {
	        Log.e(JsonUtil.class.getName().toString()+"#extractJSONArray", "Error retrieving JSON array", ex);
	        jarray = null;
	    }
	    return jarray;
	}
	
	/**
	 * Needs a "text" key. A missing key or a null view throws after the failure is logged.
	 */
	public static void setTextFromJson(JSONObject json_object, TextView textView) throws Exception {
		try {
			textView.setText(json_object.getString("text"));
		} catch (Exception ex) {
			Log.e(JsonUtil.class.getName().toString() + "#setTextFromJson", "Error retrieving or setting text", ex);
			throw ex;
		}
	}

	public static void setTextSizeFromJson(JSONObject jobject, TextView textView) throws Exception{
		try {
			// "text_size" is read as an int and scaled before use; for example, 20 on a large
			// screen becomes 30.0.
			int textSize = jobject.getInt("text_size");
			
			// scale according to the device
			  float scaledTextSize = getScaledTextSize(textSize);	
			  // The one-argument setTextSize takes the value in scaled pixels (sp).
			  textView.setTextSize(scaledTextSize);
			  Log.e("text sizes", textSize + " : " + scaledTextSize);

		} catch (Exception ex) {
			Log.e(JsonUtil.class.getName().toString() + "#setTextSizeFromJson", "Error retrieving or setting text size", ex);
			throw ex;
		}
	}
	
	/**
	 * The multiplier depends on the size class: 2 for xlarge, 1.5 for large, 1 for normal, 0.75
	 * for small and 1 otherwise. For example, 16 on a small screen gives 12.0.
	 */
	public static float getScaledTextSize(int pt){
		  float scaled;
		  if( (ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
		  	scaled=pt*2;
		  }else if( (ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE){
		  	scaled=pt*1.5f;
		  }else if( (ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL){
		  	scaled=pt*1.0f;
		  }else if( (ContextUtil.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL){
		  			scaled=pt*0.75f;

		 }
		 else{
		  	scaled=pt*1.0f;
		  }
		return scaled;
	}
}
