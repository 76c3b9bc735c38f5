/*
 * Builds and shows AlertDialogs, either for plain messages or for choices whose answer comes back
 * by reflection. For a choice, the caller names a public method on a target object, which is the
 * Context unless one is given. That method is looked up before the dialog is shown, and each
 * button click invokes it with a Boolean or an Integer. Every public entry point ends in one of
 * four builders. Any exception while building the dialog, looking up the method or showing it is
 * logged and swallowed, so the caller sees no dialog instead of an exception. Failures inside a
 * click callback are only logged.
 */
package com.belrovia.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belrovia.core.R;

import java.lang.reflect.Method;

public class AlertMessageUtil {
	public static void showDismissableError(final Context context, final String message){
		// The title is the R.string.error resource resolved through the given context.
		showDismissableMessage(context, context.getString(R.string.error), message);
	}
	
	public static void showDismissableMessage(final Context context, final String title, final String message){
		try{
		    final AlertDialog alert = new AlertDialog.Builder(context).create();
		    alert.setTitle(title);
		    alert.setMessage(message);
		    alert.setCancelable(true);
		    
		    // The single-argument setButton form places "Okay" as the positive button, and
		    // clicking it only dismisses the dialog.
		    alert.setButton("Okay",new DialogInterface.OnClickListener() {
		    	   public void onClick(final DialogInterface dialog, final int which) {
		    	       alert.dismiss();
		    	   }
		    });
		    
		    alert.show();
		} catch(Exception ex) {
			Log.e("AlertMessageUtil#showDismissableMessage", "", ex);
		}
	}
	
	public static void showForgotPasswordResponseAlert(String email, boolean success, Context context){
		if (success) {
			// Both branches put the email address in the body; only the failure branch uses the
			// localized error title.
			showDismissableMessage(context, "FORGOT YOUR PASSWORD?","PASSWORD ON THE WAY\nWe sent an email with instructions to:\n" + email);
		} else {
			showDismissableError(context, "Could not find user with email:\n" + email);
		}

	}
	
	public static void showActivityFinishNotfication(final Context context, final String title, final String message){
		try{
			final AlertDialog alert = new AlertDialog.Builder(context).create();
		    alert.setTitle(title);
		    alert.setMessage(message);
		    alert.setCancelable(true);
		    
		    // The lookup happens before the dialog is shown. A context with no public no-argument
		    // finish method makes getMethod throw, and no dialog appears. For an Activity this
		    // resolves to Activity.finish.
		    final Method method = context.getClass().getMethod("finish");
		    
		    alert.setButton("Okay",new DialogInterface.OnClickListener() {
		    	   public void onClick(final DialogInterface dialog, final int which) {
		    	       // The dialog is dismissed first and then finish is invoked on the context,
		    	       // so the dialog closes before its host goes away.
		    	       alert.dismiss();
		    	       try {
		    				method.invoke(context);
		    			} catch (Exception ex) {
		    				Log.e("AlertMessageUtil#showActivityFinishNotfication", "Error invoking method: " + method.getName(), ex);
		    			}
		    	   }
		    });
		    
		    alert.show();
		} catch(Exception ex){
			Log.e("AlertMessageUtil#showDismissableMessage", "", ex);
		}
	}
	
	public static void showYesNoMessage(final Context context, final String title, final String message, final String methodName) {
		showYesNoMessage(context,title,message,"Yes","No",methodName);
	}
	
	public static void showYesNoMessage(final Context context, final Object obj, final String title, final String message, final String methodName) {
		showYesNoMessage(context,obj,title,message,"Yes","No",methodName);
	}
	
	/**
	 * The target method must be public and take exactly one Boolean parameter, boxed rather than
	 * primitive, because getMethod matches parameter types exactly. For example, onAnswer(Boolean)
	 * is found but onAnswer(boolean) is not.
	 */
	private static void showYesNoMessage(final Context context, final Object obj, final String title, final String message, final String yesTitle, final String noTitle, final String methodName) {
		try{
			final AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setCancelable(true);
		    
			final Method method = obj.getClass().getMethod(methodName, Boolean.class);
		    
		    DialogInterface.OnClickListener responseClick = new DialogInterface.OnClickListener(){
		    	   public void onClick(final DialogInterface dialog, final int which) {
		    			Object[] returnVal = new Object[1];
		    			// One listener serves both buttons it is attached to: the positive button
		    			// maps to true and the negative button to false.
		    			switch (which) {
		                    case DialogInterface.BUTTON_POSITIVE:
		                        
		                        returnVal[0] = new Boolean(true);
		                    	break;
		                    case DialogInterface.BUTTON_NEGATIVE:
		                        returnVal[0] = new Boolean(false);
	                    	break;
		                }
		    			
		    			try {
		    				// The one-element array is passed as the varargs array itself, so its
		    				// single element becomes the method's only argument.
		    				method.invoke(obj, returnVal);
		    			} catch (Exception ex) {
		    				Log.e("AlertMessageUtil#showYesNoMessage", "Error invoking method: " + method.getName(), ex);
		    			}
		    	   }
		    	  };
		    		  
		    alert.setButton(DialogInterface.BUTTON_NEGATIVE,noTitle,responseClick);
		    alert.setButton(DialogInterface.BUTTON_POSITIVE,yesTitle,responseClick);
		    
			alert.show();
		}
		catch(Exception ex)
		{
			Log.e("AlertMessageUtil#showYesNoMessage", "", ex);
		}
	}
	
	/**
	 * The callback of the triple-option dialog receives the ordinals of these constants: 0, 1 or
	 * 2.
	 */
	public enum TRIPLE_OPTION_SET{
		OPTION_1,
		OPTION_2,
		OPTION_3
	}
	
	public static void showTripleOptionDialog(final Context context, final Object obj, final String title, final String message, final String option1Title, final String option2Title, final String option3Title, final String methodName){
		try{
		    final AlertDialog alert = new AlertDialog.Builder(context).create();
		    alert.setTitle(title);
		    alert.setMessage(message);
		    alert.setCancelable(true);
		    
		    // obj must expose a public method with a single Integer parameter under this name.
		    final Method method = obj.getClass().getMethod(methodName, Integer.class);
		    
		    final int OPT_1 = TRIPLE_OPTION_SET.OPTION_1.ordinal();
		    final int OPT_2 = TRIPLE_OPTION_SET.OPTION_2.ordinal();
		    final int OPT_3 = TRIPLE_OPTION_SET.OPTION_3.ordinal();
		    
		    DialogInterface.OnClickListener responseClick = new DialogInterface.OnClickListener(){
		    	   public void onClick(final DialogInterface dialog, final int which) {
		    	       Object[] returnVal = new Object[1];
		    	       // Buttons map to options by role: option 1 is the negative button, option 2
		    	       // the neutral button and option 3 the positive button. For example, tapping
		    	       // the option3Title button passes 2, which is OPTION_3.ordinal().
		    	       if(DialogInterface.BUTTON_NEGATIVE==which){
		    	    	   returnVal[0] = OPT_1;
		    	       }else if(DialogInterface.BUTTON_NEUTRAL == which){
		    	    	   returnVal[0] = OPT_2;
		    	       }else if(DialogInterface.BUTTON_POSITIVE == which){
		    	    	   returnVal[0] = OPT_3;
		    	       }
		    	               	        
		    	       try {
 		    				// The int ordinals autobox to Integer, which matches the parameter
 		    				// type looked up above.
 		    				method.invoke(obj, returnVal);
		    			} catch (Exception ex) {
		    				Log.e("AlertMessageUtil#showTripleOptionDialog", "Error invoking method: " + method.getName(), ex);
		    			}
		    	   }
		    	  };
		    
		    	  alert.setButton(DialogInterface.BUTTON_NEGATIVE,option1Title,responseClick);
		    	  alert.setButton(DialogInterface.BUTTON_NEUTRAL,option2Title,responseClick);
		    	  alert.setButton(DialogInterface.BUTTON_POSITIVE,option3Title,responseClick);
		    
		    alert.show();
		} catch(Exception ex){
			Log.e("AlertMessageUtil#showTripleOptionMessage", "", ex);
		}
	}
	
	public static void showTripleOptionDialog(final Context context, final String title, final String message, final String option1Title, final String option2Title, final String option3Title, final String methodName){
		// The context serves both as the dialog host and as the callback target.
		showTripleOptionDialog(context, context, title, message, option1Title, option2Title, option3Title, methodName);
	}

	public static void showYesNoMessage(Context context, String title,String message, String yesTitle, String noTitle,String methodName) {
		// The private overload builds the dialog. Both public yes/no variants that take no
		// explicit target send the callback to the context.
		showYesNoMessage(context,context,title,message,yesTitle,noTitle,methodName);
		
	}
}
