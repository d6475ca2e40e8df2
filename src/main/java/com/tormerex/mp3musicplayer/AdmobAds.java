package com.tormerex.mp3musicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Static helpers for the Facebook interstitial, plus a back-press counter kept in shared
 * preferences.
 */
public class AdmobAds {

// Put Shared Preference For interstitial Ads Use Admob Ads
		public static final String KEY_INT = "KEY_ADMOB";
	public static final String KEY_RATE = "KEY_RATE";
	// Back press counter stored in shared preferences
	public static int backPressCount = 0;

	// FaceBook Interstitial Ads
	public static InterstitialAd interstitialAdFacebook;

	// Load Facebook interstitial
	public static void AdmobInterstitialRequest(final Activity mContext) {
		// Check Value true or false if you set your ads display on and off

		if(MyConstants.SHOW_INTERSTITIAL){
			
			//Create the interstitial.
			interstitialAdFacebook = new InterstitialAd(mContext, mContext
					.getResources().getString(R.string.FB_FULLSCREEN_ID));
			// Each request replaces the static interstitial with a new instance. Reloading after a
			// click or dismiss keeps the next ad cached.
			interstitialAdFacebook
					.loadAd(interstitialAdFacebook
							.buildLoadAdConfig()
							.withAdListener(new InterstitialAdListener() {
								@Override
								public void onError(Ad ad, AdError adError) {
								// Ad failed to load.
								}

								@Override
								public void onAdLoaded(Ad ad) {
								// Ad is loaded and ready to be displayed
								}

								@Override
								public void onAdClicked(Ad ad) {
								// Ad clicked callback 
									AdmobInterstitialRequest(mContext);
								}

								@Override
								public void onInterstitialDismissed(Ad ad) {
									// Ad dismissed from screen 
								 // Lets load the interstitial ads again for caching
								 AdmobInterstitialRequest(mContext);
								}

								@Override
								public void onLoggingImpression(Ad ad) {
								// Ad impression logged callback 
								}

								@Override
								public void onInterstitialDisplayed(Ad ad) {

								}
							}).build());
		}
	}


// Put Shared Preference For rate us Use Admob Ads
	public static final String KEY_RATE_CTRL = "KEY_RATE_CTRL";

	// Put Shared Preference Values fro interstitial
	public static void PutSharedPrefForAdmob(Activity mContext, int value) {
		// The preference file name is the package name with "sharedAdmob.xml" appended.
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName() + "sharedAdmob.xml",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editPref = prefs.edit();
		editPref.putInt(KEY_INT, value);
		editPref.commit();
	}

	// Get Shared Preference Use Admob Ads
	public static int GetSharedPrefForAdmob(Activity mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getPackageName() + "sharedAdmob.xml",
				Context.MODE_PRIVATE);

		int click = pref.getInt(KEY_INT, 0);

		return click;
	}

	// Clear Share Preference Use Admob Ads
	public static void ClearSharedPrefForAdmob(Activity mContext) {
		SharedPreferences.Editor prefs = mContext.getSharedPreferences(
				mContext.getPackageName() + "sharedAdmob.xml",
				Context.MODE_PRIVATE).edit();
		prefs.clear();
		prefs.commit();
	}

	// back button click
	public static void BackPressedCtrlAdmob(Activity mContext) {

		// The count cycles: on the third press after a clear it resets and the activity is not
		// finished. On the first two presses it increments and finishes.
		if (GetSharedPrefForAdmob(mContext) >= 2) {
			ClearSharedPrefForAdmob(mContext);
		} else {
			backPressCount = GetSharedPrefForAdmob(mContext);
			backPressCount++;
			PutSharedPrefForAdmob(mContext, backPressCount);
			mContext.finish();
		}

	}


	/**
	 * Shows the ad only if one has loaded. Otherwise it starts a load and shows nothing this time.
	 */
	public static void ShowInterstitialAds(Activity mContext) {


			// For Facebook Ads
			if (interstitialAdFacebook != null && interstitialAdFacebook.isAdLoaded()) {
				interstitialAdFacebook.show();
			
			} else {
				AdmobInterstitialRequest(mContext);
			}
		
	}

	// Error Code if Admob Ads Not Load
	public static String AdmobErrorCode(int i) {
		String str = null;
		switch (i) {

		case 0:
			str = "Reklam birimleriniz yeni olduğu için reklam gösterilemiyor. " + "\n"
					+ " Hata Kodu: 0 - ERROR_CODE_INTERNAL_ERROR";
			break;
		case 1:
			str = "Reklam birimlerinizi hatalı girdiniz için reklam gösterilemiyor. "
					+ "\n" + " Hata Kodu: 1 - ERROR_CODE_INVALID_REQUEST";
			break;
		case 2:
			str = "Ağ bağlantısı olmadığı için reklam gösterilemiyor. " + "\n"
					+ " Hata Kodu: 2 - ERROR_CODE_NETWORK_ERROR";
			break;
		case 3:
			str = "Admob şuanda size reklam veremiyor. " + "\n"
					+ " Hata Kodu: 3 - ERROR_CODE_NO_FILL";
			break;
		}
		return str;
	}
}
