package com.belrovia.core.util;

import android.content.Context;

public class NetworkUtil {
	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return WifiUtil.isNetworkConnected(context);
	}
}
