package jp.adlantis.android;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Adlantis SDK's banner view: a plain empty layout. No ad is fetched or shown.
 */
public class AdlantisView extends RelativeLayout {
	public AdlantisView(Context context) {
		super(context);
	}

	public void setPublisherID(String publisherID) {
	}
}
