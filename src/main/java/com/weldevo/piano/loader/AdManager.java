/*
 * Creates banner views and interstitial ads for an AdName constant, starts loading them and stores
 * the created object back on that constant. A single AdRequest, built once in the constructor, is
 * reused for every load. The listener classes report the result by setting the constant's state to
 * LOADED or ERROR, which other code can read through AdName.getState.
 */
package com.weldevo.piano.loader;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
	
	private final AdRequest ad;
	private Context context; 
	
	public AdManager(Context activity){
		context = activity;
		// Devices added with addTestDevice receive test ads from the ads library instead of live
		// ones.
		ad = new AdRequest.Builder()
		.addTestDevice("F1721033738A67FA2165062F56463411") // HUAWEI
		.addTestDevice("9F58E13D8E2A6F14797E665207427938") // Samsung
		.addTestDevice("0FAF69F07C11B14B62818402C62DD81E") // Samsung
		.addTestDevice("598A8E6E1CD79135DCF124E2B1100F00") // PRESTIGIO35
		.addTestDevice("E45A562A1399FF36A104E560A39BBA8C") // Alcatel X POP
		.addTestDevice("B9ED42CE943F6B0B071D6432DAA5A5DC") // ORANGE RECEIVER
		.build();
	}
	
	public void loadInterstitialAd(AdName adName) {
		InterstitialAd interstitial = new InterstitialAd(context);
		interstitial.setAdUnitId(adName.getID());
		interstitial.loadAd(ad);
		// The listener moves adName's state to LOADED or ERROR once loading finishes.
		interstitial.setAdListener(new InterstitialAdListener(adName));
		adName.setInterstitial(interstitial);
	}
	
	public void loadAdView(AdName adName) {
		AdView adView = new AdView(context);
		// SMART_BANNER lets the library size the banner to the screen width.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(adName.getID());
		adView.setAdListener(new AdViewListener(adName));
		adView.loadAd(ad);
		adName.setAdView(adView);
	}
	
	/**
	 * Places adView in layout and stretches it to the parent's size, aligned to the top.
	 */
	public void addView(RelativeLayout layout, AdView adView){
		// An Android view can have only one parent, so the view is detached first. Otherwise
		// addView would throw when moving a banner to another layout.
		if(adView.getParent()!=null) {
			((ViewGroup)adView.getParent()).removeView(adView);
		}	

		layout.addView(adView);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adView.setLayoutParams(lp);
		adView.requestLayout();
	}
	
	/**
	 * Reports the banner's load result on its AdName and logs a readable reason on failure.
	 */
	private class AdViewListener extends AdListener {
		private AdName adName;
		
		AdViewListener(AdName adName) {
			this.adName = adName;
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {	
			adName.setState(AdName.AdState.ERROR);
			Log.d("LoaderTask", "Failed to load adView: " + AdName.getErrorReason(errorCode));
		}
		
		@Override
		public void onAdLoaded() {
			adName.setState(AdName.AdState.LOADED);
		}
	}
	
	/**
	 * Does the same as AdViewListener, but for interstitial loads.
	 */
	private class InterstitialAdListener extends AdListener {
		private AdName adName;
		
		public InterstitialAdListener(AdName adName) {
			this.adName = adName;
		} 
		
		@Override
		public void onAdLoaded() {
			adName.setState(AdName.AdState.LOADED);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			adName.setState(AdName.AdState.ERROR);
			Log.d("LoaderTask", "Failed to load ad: " + AdName.getErrorReason(errorCode));
		}
		
	}		
		

}
