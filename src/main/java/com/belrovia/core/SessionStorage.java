/*
 * Static holder for state shared across screens: one interstitial ad generator and an exercise
 * count. preLoadInterstitials builds a new AdGeneratorUtil and stores it, replacing any earlier
 * one. getPreLoadAdGenerator returns null until preLoadInterstitials has been called.
 */
package com.belrovia.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.belrovia.core.util.AdGeneratorUtil;

public class SessionStorage {
	
	/**
	 * Static int, so it reads 0 until setNumExercise is called.
	 */
	private static int numExercise;
	public static AdGeneratorUtil mAdGenerator = null;
	
	public static AdGeneratorUtil preLoadInterstitials(Context context, AdListener listener, String adUnitId) {
		SessionStorage.mAdGenerator = new AdGeneratorUtil(context, listener, adUnitId);
		return mAdGenerator;
	}
	
	public static AdGeneratorUtil getPreLoadAdGenerator() {
		return mAdGenerator;
	}

	public static int getNumExercise() {
		return numExercise;
	}

	public static void setNumExercise(int numExercise) {
		SessionStorage.numExercise = numExercise;
	}
}
