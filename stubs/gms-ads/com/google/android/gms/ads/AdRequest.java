// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.AdRequest
// (the SDK is not on Maven Central). A request carries nothing: the stand-in serves no ads.
package com.google.android.gms.ads;

public final class AdRequest {

	/** Error code handed to AdListener.onAdFailedToLoad when no ad is available. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
