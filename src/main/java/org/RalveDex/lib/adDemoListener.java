/*
 * Icon ad listener for the mediba SDK that logs each callback name at verbose level under the
 * AdDemo tag, holding no state and taking no other action.
 */
package org.RalveDex.lib;

import android.util.Log;

import mediba.ad.sdk.android.openx.iconad.MasIconAdListener;

// 各イベントをログ出力するだけのリスナー
class adDemoListener extends MasIconAdListener{
	public void onReceiveAd(){
		Log.v("AdDemo","onReceiveAd");
	}
	public void onFailedToReceiveAd(){
		Log.v("AdDemo","onFailedToReceiveAd");
	}
	public void onInternalBrowserOpen(){
		Log.v("AdDemo","onInternalBrowserOpen");
	}
	public void onInternalBrowserClose(){
		Log.v("AdDemo","onInternalBrowserClose");
	}
	public void onReceiveRefreshedAd(){
		// These two refreshed-ad messages carry leading and trailing spaces in the logged text.
		Log.v("AdDemo"," onReceiveRefreshedAd ");
	}
	public void onFailedToReceiveRefreshedAd(){
		Log.v("AdDemo"," onFailedToReceiveRefreshedAd ");
	}			
}
