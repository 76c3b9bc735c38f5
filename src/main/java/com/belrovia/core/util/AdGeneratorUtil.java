/*
 * Wraps a Google Mobile Ads interstitial. The three-argument constructor, or a later call to
 * preLoadInterstitalAd, creates the ad, attaches the stored listener and starts a load. showAd
 * displays the ad only once that load has finished. The listener kept in mListener is attached to
 * every ad created afterwards, so setAdListener affects both the current ad and later preloads.
 * isAdLoaded and setAdListener use mInterstitialAd directly, so a preload has to have run before
 * they are called.
 */
package com.belrovia.core.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdGeneratorUtil {
	private AdListener mListener;
	private Context mContext;
	private InterstitialAd mInterstitialAd;
	
	public AdGeneratorUtil(Context context, AdListener listener, String adunit){
		mListener = listener;
		mContext = context;
		if(null != adunit){
		    preLoadInterstitalAd(adunit);
		}
	}
	
	public AdGeneratorUtil(Context context, AdListener listener){
		mListener = listener;
		mContext = context;
	}

	
	/**
	 * Each call replaces the previous interstitial, and only mListener carries over to the new
	 * one.
	 */
	public InterstitialAd preLoadInterstitalAd(String adunit){
		mInterstitialAd = new InterstitialAd(mContext);
	    mInterstitialAd.setAdListener(mListener);
	    requestNewInterstitial(adunit);
        return mInterstitialAd;
	}
	
	private void requestNewInterstitial(String adunit) {
		mInterstitialAd.setAdUnitId(adunit);
		
		try{
			// A null or empty unit id is still set on the ad, but no load request is sent for it.
			if(null != adunit && adunit.length() > 0){
				//sending request
			    AdRequest request = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				mInterstitialAd.loadAd(request);
		    }
		}catch(IllegalStateException e){
			Log.e(AdGeneratorUtil.class.getSimpleName(), "Couldn't load ad, check the adunit being sent to request and try again");
		}
	}
		
	public boolean isAdLoaded(){
		return mInterstitialAd.isLoaded();
	}
	
	public void setAdListener(AdListener listener){
		mListener = listener;
		mInterstitialAd.setAdListener(listener);
	}
	
	public void showAd(){
		if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
		    mInterstitialAd.show();
		}
 	}
}
