package mediba.ad.sdk.android.openx.iconad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the MedibaAd SDK's icon ad view: a plain empty view. No ad is fetched or shown.
 */
public class MasIconAdView extends View {
	public MasIconAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
	}

	public void start() {
	}

	public void stop() {
	}
}
