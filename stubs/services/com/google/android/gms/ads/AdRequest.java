package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest (AdMob is not rebuilt here): a request that carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
