/*
 * Loads one interstitial ad for each call and shows it when loading finishes, unless an ad has
 * already been shown in this process.
 */
package com.simple.apps.camera.continous.util;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.simple.apps.camera.continous.activity.PermissionActivity;

public class AdmobUtil {

	private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

	/**
	 * Only the latest request may show its ad. onDestroy clears this field, so a load that
	 * finishes after that does nothing.
	 */
	private static InterstitialAd mInterstitialAd;

	/**
	 * Loads the full-screen ad and shows it once it loads, at most once per run.
	 */
	public static void showFullAdver(Activity activity) {
		if(PermissionActivity.isAdmobShow)
			return;
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		mInterstitialAd = interstitialAd;
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if(mInterstitialAd == interstitialAd && !PermissionActivity.isAdmobShow) {
					// Set before show, so any later call returns at once.
					PermissionActivity.isAdmobShow = true;
					interstitialAd.show();
				}
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public static void onDestroy() {
		mInterstitialAd = null;
	}
}
