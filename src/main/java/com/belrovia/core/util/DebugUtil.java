/*
 * Debug helpers for logging heap use, showing an error popup on the current Activity, checking
 * JSON files under the app's assets, and logging SHA digests of a package's signing certificates.
 * They depend on ContextUtil already holding an application context, and the popup also needs an
 * activity there.
 */
package com.belrovia.core.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;
import android.util.Base64;
import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugUtil {
	public static void logHeap() {
		final Double nativeAllocatedSize = new Double(Debug.getNativeHeapAllocatedSize());
		final Double nativeSize = new Double(Debug.getNativeHeapSize());
		final Double nativeFree = new Double(Debug.getNativeHeapFreeSize());
		final DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		// 1048576 is 1024 × 1024 bytes, so 3145728 bytes of native heap, for example, logs as
		// 3.00MB.
		final Double allocMb = nativeAllocatedSize / 1048576;
		final Double sizeMb = nativeSize / 1048576;
		final Double freeMb = nativeFree / 1048576;
		Log.d("tag", "debug. =================================");
		Log.d("tag", "debug.heap native: allocated " + df.format(allocMb) + "MB of " + df.format(sizeMb) + "MB (" + df.format(freeMb) + "MB free)");
		// These divisions run on longs before boxing, so the Runtime figures are truncated to
		// whole megabytes: 5.9 MB shows as 5.00MB.
		Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
		Log.d("tag", "debug. =================================");
	}
	
	/**
	 * The popup appears on whichever Activity was last stored in ContextUtil.
	 */
	public static void postAlertError(final String message){
		AlertMessageUtil.showDismissableError(ContextUtil.getActivity(), message);
	}
	
	/**
	 * Recursively checks the json files under the given asset path and reports any that are not valid json.
	 * @param json_path asset path to start from
	 */
	public static void checkAllJsonFiles(String json_path){
		//reports any mistakes in json files
		  String path = json_path;
		  try {
		   // Any path containing "/images" is skipped together with everything beneath it.
		   if (path.contains("/images")) {
		    return;
		   }
		   for (final String directory : ContextUtil.getApplicationContext().getAssets().list(path)){
		    String newPath = path + "/" + directory;
		    boolean directoryB = false;
		    try {
			     // An entry counts as a directory only if listing it yields at least one child.
			     // Empty directories and files both list as empty, so both go to the file branch.
			     String[] list_directory = ContextUtil.getApplicationContext().getAssets().list(newPath);
			     if (list_directory != null && list_directory.length != 0) {
			      directoryB = true;
			     } else {
			      directoryB = false;
			     }
			    } catch (IOException e) {
			     e.printStackTrace();
			     directoryB = false;
			    }
		     if (directoryB == false) {
		      // Only paths that contain ".json" anywhere are checked; all other files are ignored.
		      if (newPath.contains(".json")) {
		    	  String json = null;
		    	  
		    	  try{
		    		 InputStream is = ContextUtil.getApplicationContext().getAssets().open(newPath);
			         // If opening or reading fails, json stays null and the parse below treats the
			         // file as invalid.
			         json = IOUtility.convertStreamToString(is);
		    	  }catch(Exception ex){
		    		  
		    	  }
			    
			    try {
			    	// The content is valid if it parses as either a JSON object or a JSON array.
			    	// The popup is raised only when both parses fail and the build flag in
			    	// ApplicationSpecificConstants is on.
			    	new JSONObject(json);
			    	
			    } catch(Exception e){
			      try{
			    	new JSONArray(json);
			      }
			      catch(Exception e1){
			    	if(ApplicationSpecificConstants.ARSHADS_VERSION){
					     postAlertError("File: " + newPath + " is not a valid json file.");
					}		     
			      }
			    }
			    
			    
		      }
		     } else {
		      // The recursion goes as deep as the asset directory tree.
		      checkAllJsonFiles(newPath);
		     }
		    
		    }
		   } catch (IOException e) {
		    e.printStackTrace();
		   }
	}
	
	public static void printHashKey() {  
	    PackageInfo info;  
	    try {  
	        info = ContextUtil.getApplicationContext().getPackageManager().getPackageInfo("com.belrovia.absncore", PackageManager.GET_SIGNATURES);  
	        for (Signature signature : info.signatures) {  
	            // Each signing certificate is hashed with SHA and logged in Base64. A missing
	            // package or an unavailable algorithm produces no output.
	            MessageDigest md = MessageDigest.getInstance("SHA");  
	            md.update(signature.toByteArray());  
	            Log.d("TEMPTAGHASH KEY:",  Base64.encodeToString(md.digest(), Base64.DEFAULT));  
	        }  
	    } catch (PackageManager.NameNotFoundException e) {  

	    } catch (NoSuchAlgorithmException e) {  

	    }  
	}
}
