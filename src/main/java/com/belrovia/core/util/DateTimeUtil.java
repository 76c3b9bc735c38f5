/*
 * Formats the current instant as a GMT wall-clock string with minute precision, then parses that
 * string back using the default time zone. The returned Date therefore holds the GMT clock
 * reading, read as local time, with seconds dropped. It is null if parsing fails.
 */
package com.belrovia.core.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {
	public static Date currentTimeToGMT(){
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(now);
		Log.i("DateTimeUtil","Date string ::"+date);
		Date result = null;
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy HH:mm");
		try {
		   result = f.parse(date);
		} catch (ParseException e) {
			Log.e("DateTimeUtil","enable to parse date");
		}
		return result;
	}
}
