/*
 * Loads three short sounds into one SoundPool when the single instance is first created, and plays
 * them at a volume derived from the media stream. Loading finishes asynchronously. The completion
 * listener sets a flag for each sound that loaded, and each play method silently does nothing
 * until its flag is set, so a call made right after creation may be silent. specifyActivity routes
 * an activity's volume keys to the media stream and creates the instance early so loading can
 * begin.
 */
package com.belrovia.core.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belrovia.core.R;

/**
 * A class responsible for managing the sound pool used for when the user begins, ends, and clicks
 */
public class SoundPoolPlayer {
	private SoundPool soundPool;
	private static SoundPoolPlayer instance;

	private int beginSoundId;
	private int endSoundId;
	private int clickSoundId;

	private boolean beginSoundLoaded = false;
	private boolean endSoundLoaded = false;
	private boolean clickSoundLoaded = false;

	private SoundPoolPlayer(){
		// Allows up to 10 simultaneous streams on the media stream, and 0 is the sample-rate
		// quality argument.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// A status of 0 means the sample loaded. Any other status leaves its flag false,
				// so that sound never plays.
				if (status == 0) {
					if (sampleId == beginSoundId) {
						beginSoundLoaded = true;
					}else if (sampleId == endSoundId) {
						endSoundLoaded = true;
					}else if(sampleId == clickSoundId){
						clickSoundLoaded = true;
					}
				}
			}

		});

		beginSoundId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.begin, 1);
		endSoundId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.end, 1);
		clickSoundId = soundPool.load(ContextUtil.getApplicationContext(), R.raw.click, 1);
	}

	public static SoundPoolPlayer getInstance(){
		if(instance == null){
			instance = new SoundPoolPlayer();
		}
		return instance;
	}

	public static void specifyActivity(Activity activity){
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC); //change this if you don't want to use media audio, but alarm/etc
		getInstance();//getInstance to initialize class
	}

	public void playBeginSound(){
		if(!beginSoundLoaded){
			return;
		}
		float volume = getVolumeValue();
		soundPool.play(beginSoundId, volume, volume, 1, 0, 1f);
	}

	public void playEndSound(){
		if(!endSoundLoaded){
			return;
		}
		float volume = getVolumeValue();
		soundPool.play(endSoundId, volume, volume, 1, 0, 1f);
	}

	public void playClickSound(){
		if(!clickSoundLoaded){
			return;
		}
		// The click plays at two thirds of the begin and end volume.
		float volume = getVolumeValue() / 1.5f;//a softer click
		soundPool.play(clickSoundId, volume, volume, 1, 0, 1f);
	}

	private float getVolumeValue(){
		AudioManager mgr = (AudioManager)ContextUtil.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		//media volume as a fraction of its maximum, doubled
		float volume = (float)mgr.getStreamVolume( AudioManager.STREAM_MUSIC ) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, media volume 5 of 15 gives 0.33, doubled to 0.67, and the click then plays
		// at 0.44.
		volume *= 2;
		return volume;
	}


}
