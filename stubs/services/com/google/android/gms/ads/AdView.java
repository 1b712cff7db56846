package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for AdMob's banner view (AdMob is not rebuilt here). This version offers no banners,
 * so the view shows nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
