/*
 * Lists the two ad slots, full-screen and banner, and keeps mutable state for each: its load
 * state, last-shown time and created ad object. Enum constants are single instances, so this state
 * is shared by all code that uses a constant.
 */
package com.weldevo.piano.loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public enum AdName {
	FULL(IDs.FULL_SCREEN_ID, true),
	BANNER(IDs.AD_UNIT_ID_BANNER, false);
	
	private String id;
	private boolean fullScreen;
	/**
	 * Volatile, so a state written by an ad listener is seen by other threads that read getState.
	 * It starts as NULL.
	 */
	private volatile AdState state = AdState.NULL;
	private long timeShowed;
	
	private InterstitialAd interstitial;
	private AdView adView;
	
	AdName(String id, boolean fullScreen){
		this.id = id;
		this.fullScreen = fullScreen;
	}
	
	public String getID (){
		return id;
	}
	
	public AdState getState(){
		return state;
	}
	
	public boolean isFullScreen (){
		return fullScreen;
	}
	
	public void setState (AdState state){
		this.state = state;
	}
	
	public long getTimeShowed(){
		return timeShowed;
	}
	
	public void setTimeShowed(long timeShowed){
		this.timeShowed=timeShowed;
	}
	
	public InterstitialAd getInterstitial(){
		 return interstitial;
	}
	
	public AdView getAdView(){
		return adView;
	}
	
	public void setInterstitial(InterstitialAd interstitial){
		this.interstitial = interstitial;
	}
	
	public void setAdView(AdView adView){
		this.adView = adView;
	}

	
	/**
	 * Maps the library's request error codes to short text; any other code gives an empty string.
	 */
	public static String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            errorReason = "Internal error";
            break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
            errorReason = "Invalid request";
            break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
            errorReason = "Network Error";
            break;
        case AdRequest.ERROR_CODE_NO_FILL:
            errorReason = "No fill";
            break;
        }
        return errorReason;
    }

	
	

	/**
	 * NULL means no load has reported a result yet; the listeners in AdManager set LOADED and
	 * ERROR.
	 */
	enum AdState{
		NULL,
		NOT_LOADED,
		LOADED,
		ERROR;
	}


	class IDs {
		public static final String FULL_SCREEN_ID = "YOUR_FULL_SCREEN_AD_UNIT_ID";
		public static final String AD_UNIT_ID_BANNER = "YOUR_BANNER_AD_UNIT_ID";
	}
}
