// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdListener
// (the SDK is not on Maven Central). Only the callbacks the app overrides; each does nothing
// unless overridden. The stand-in AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}
}
