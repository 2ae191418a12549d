package jp.obreto.kurohige.dodge;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.RalveDex.lib.RalveDexActivity;

/**
 * The app's start: the game's activity. It loads the native game and lays the hidden ad container
 * (id 100000, in a RelativeLayout) over the engine's view, where the bridge puts its ads.
 */
public class KurohigeDodge extends RalveDexActivity {
	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		FrameLayout adLayout = new FrameLayout(this);
		adLayout.setId(100000);
		adLayout.setVisibility(View.GONE);
		layout.addView(adLayout);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
