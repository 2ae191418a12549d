package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the AdMob SDK's banner view: a plain empty view. No ad is fetched or shown.
 */
public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
