/*
 * Asks an ad server over HTTP which ad type to show, then positions and animates the ad view. ad()
 * sends a GET built by createHttpGet, whose language header follows the static
 * b_isAdLanguageJapanese flag, and returns the x-ad2 response header in a map. An alignment code
 * holds the vertical position in its tens digit and the horizontal position in its units digit.
 * getLayoutParams decodes that code into RelativeLayout rules and margins. showAnimation and
 * hideAnimation use the same tens digit as the scale pivot, so the ad grows from, or shrinks
 * toward, the edge it is anchored to.
 */
package org.RalveDex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// 広告の表示管理クラス
// ADMOB / MedibaAd / ADLANTIS を扱う
public class RalveDexAdManager {
	
	// 広告のタイプ識別番号
	private static final int AD_TYPE_NONE    = 0;
	/**
	 * These values are what getLayoutParams accepts as adType; AD_TYPE_NONE or any other value
	 * makes it return null.
	 */
	private static final int AD_TYPE_ADMOB   = 1;
	private static final int AD_TYPE_MEDIBAAD= 2;
	private static final int AD_TYPE_ADLANTIS= 3;
	
	// 広告言語ヘッダー ... 日本語
	public static boolean b_isAdLanguageJapanese = false;

	// クライアント識別ヘッダーキー
	public static final String KEY_CLIENT = "x-client";
	// 広告タイプヘッダーキー
	public static final String KEY_AD = "x-ad2";
	// 広告言語ヘッダーキー
	public static final String KEY_ACCEPTLANGUAGE = "accept-language";
	
	// 広告タイプの文字列
	public static final String RESULT_AD_ADMOB    = "admob";
	public static final String RESULT_AD_MEDIBAAD = "admaker";
	public static final String RESULT_AD_ADLANTIS = "adlantis";
	// 配信元のURL
	public static final String URL_AD = "http://ads.example/ad.asp";
	
	// アライメント用共通define
	public static final int AD_ALIGNMENT_TOP         = 0;
	/**
	 * In an alignment code the tens digit is vertical (AD_ALIGNMENTY_*) and the units digit
	 * horizontal (AD_ALIGNMENTX_*); for example, 12 means bottom and right.
	 */
	public static final int AD_ALIGNMENT_TOPLEFT     = 1;
	public static final int AD_ALIGNMENT_TOPRIGHT    = 2;
	public static final int AD_ALIGNMENT_TOPCENTER   = 3;
	public static final int AD_ALIGNMENT_BOTTOM      = 10;
	public static final int AD_ALIGNMENT_BOTTOMLEFT  = 11;
	public static final int AD_ALIGNMENT_BOTTOMRIGHT = 12;
	public static final int AD_ALIGNMENT_BOTTOMCENTER= 13;
	
	/**
	 * These are compared against align/10.
	 */
	public static final int AD_ALIGNMENTY_TOP    = 0;
	public static final int AD_ALIGNMENTY_BOTTOM = 1;
	
	/**
	 * These are compared against align%10; there is no 0 constant, though TOP and BOTTOM both have
	 * units digit 0.
	 */
	public static final int AD_ALIGNMENTX_LEFT   = 1;
	public static final int AD_ALIGNMENTX_RIGHT  = 2;
	public static final int AD_ALIGNMENTX_CENTER = 3;
	
	// 配信元からの応答を取得する
	public static Map<String, Object> ad(String strUrl){
		
		// Stays null unless the server answers 200, so callers get null both for HTTP errors and
		// for exceptions raised before that check.
		Map<String, Object> mapRet = null;
		
		// 引数が指定されなかった場合はデフォルト値を使う
		if( strUrl == null ){
			strUrl = URL_AD;
		}
		
		try{
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet method        = createHttpGet(strUrl);
			
			// Any exception from here on skips straight to the empty catch, and ad returns mapRet
			// as it stood at that point.
			HttpResponse response = httpClient.execute(method);
			StatusLine status     = response.getStatusLine();
			if(status.getStatusCode() == HttpStatus.SC_OK){
				// A 200 response with no x-ad2 header yields an empty map, not null.
				mapRet = new HashMap<String, Object>();
				
				// タイプは x-ad2へっだを読み取る
				Header[] headers = response.getAllHeaders();
				for(int i = 0 ; i < headers.length; i++){
					String strName  = headers[i].getName();
					String strValue = headers[i].getValue();
					// The name match is exact and case-sensitive, so only a header spelled x-ad2
					// in lower case is kept; if it appears twice, the last value wins.
					if( strName.equals(KEY_AD) ){
						mapRet.put( strName, strValue );
					}
				}
				
			}
			// Releases the client's connections once the headers have been copied into the map.
			httpClient.getConnectionManager().shutdown();
		}
		catch(Exception ex){
			
		}
		return mapRet;
	}
	
	// 広告要求作成メソッド
	private static HttpGet createHttpGet(String aStrURL){
		HttpGet method = new HttpGet(aStrURL);
		
		// Reads the shared static flag each time a request is built, so changing it only affects
		// later requests.
		if( b_isAdLanguageJapanese ){
			method.setHeader(KEY_ACCEPTLANGUAGE, "ja-jp");
		}
		else{
			method.setHeader(KEY_ACCEPTLANGUAGE, "en-us");
		}
		// Client identification header, sent with every ad request.
		method.setHeader(KEY_CLIENT, "KurohigeDodge/1.0.4.0");
		
		return method;
	}
	
	// 表示時のアニメーション
	public static void showAnimation(View v, int align){
		// pivotY is align/10 in integer division, so top codes 0-3 give 0 (parent top) and bottom
		// codes 10-13 give 1 (parent bottom). The view grows in height from 10% to full over 2000
		// ms out of its anchored edge, with its width unchanged.
		ScaleAnimation anime = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, align/10 );
		anime.setDuration(2000);
		v.startAnimation(anime);
	}
	
	// 非表示時のアニメーション
	public static void hideAnimation(View v, int align, Animation.AnimationListener listener){
		// Uses the same pivot as showAnimation but scales the height from full to zero, collapsing
		// the view toward its anchored edge.
		ScaleAnimation anime = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, align/10 );
		anime.setDuration(2000);
		// The listener is optional; with null the animation runs without callbacks.
		if(listener != null ){
			anime.setAnimationListener(listener);
		}
		v.startAnimation(anime);
	}
	
	// デバイスの画面向きごとに表示位置を調整した
	//  RelativeLayout.LayoutParamsを計算する
	public static RelativeLayout.LayoutParams getLayoutParams(Activity activity, int align, int adType){
		Log.d("RalveDexAdManager", "align " + align);
		WindowManager windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		Configuration conf = activity.getResources().getConfiguration();
		
		// Stays null when adType is not one of the three handled below or the orientation is
		// neither portrait nor landscape.
		RelativeLayout.LayoutParams layoutparams = null;
		
		// These two types share one layout; the third type below uses a scale 1.1 times larger.
		if( adType == AD_TYPE_ADMOB || adType == AD_TYPE_ADLANTIS ){
			if( conf.orientation == Configuration.ORIENTATION_PORTRAIT){
				Log.d("RalveDexAdManager", "ORIENTATION_PORTRAIT");
				// Scale maps a 320-wide reference layout onto the screen width; for example, a
				// width of 480 gives 1.5.
				float scale = (float)(disp.getWidth()/320.0);
				layoutparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// Half of the height left over after a 480-tall reference area is scaled by the
				// same factor, so the ad sits at the edge of a centered scaled 320x480 box. For
				// example, on 480x800 this is (800 - 720)/2 = 40. A screen shorter than 480*scale
				// gives a negative margin.
				int dy = (int)(disp.getHeight() - 480*scale)/2;
				// The tens digit picks the vertical anchor (0 top, 1 bottom); any other tens digit
				// adds no vertical rule and no margin.
				if( (align/10) == AD_ALIGNMENTY_TOP ){
					Log.d("RalveDexAdManager", "AD_ALIGNMENTY_TOP");
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutparams.setMargins(0, dy, 0, 0);
				}
				else if( (align/10) == AD_ALIGNMENTY_BOTTOM ){
					Log.d("RalveDexAdManager", "AD_ALIGNMENTY_BOTTOM");
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutparams.setMargins(0, 0, 0, dy);
				}
				
				// Uses <= so that units digit 0, as in AD_ALIGNMENT_TOP and AD_ALIGNMENT_BOTTOM,
				// also aligns left.
				if((align%10) <= AD_ALIGNMENTX_LEFT ){
					Log.d("RalveDexAdManager", "AD_ALIGNMENTX_LEFT");
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else if ( (align%10) == AD_ALIGNMENTX_RIGHT ){
					Log.d("RalveDexAdManager", "AD_ALIGNMENTX_RIGHT");
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				else if ( (align%10) == AD_ALIGNMENTX_CENTER ){
					Log.d("RalveDexAdManager", "AD_ALIGNMENTX_CENTER");
					// The center code adds CENTER_IN_PARENT alongside whatever vertical rule was
					// set above.
					layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			}
			else if ( conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
				// In landscape, scale comes from the height and the ad width is fixed at
				// 320*scale; for example, 800x480 gives a scale of 1.5 and a width of 480.
				float scale = (float)(disp.getHeight()/320.0);
				layoutparams = new RelativeLayout.LayoutParams(
					(int)(320*scale), 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// The leftover space is horizontal here and is used as a left or right margin,
				// while center codes get none; for example, on 800x480 this is (800 - 720)/2 = 40.
				int dx = (int)(disp.getWidth() - 480*scale)/2;
				if( (align/10) == AD_ALIGNMENTY_TOP ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				else if( (align/10) == AD_ALIGNMENTY_BOTTOM ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				if((align%10) <= AD_ALIGNMENTX_LEFT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutparams.setMargins(dx, 0, 0, 0);
				}
				else if ( (align%10) == AD_ALIGNMENTX_RIGHT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutparams.setMargins(0, 0, dx, 0);
				}
				else if ( (align%10) == AD_ALIGNMENTX_CENTER ){
					layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			}
		}
		else if(adType == AD_TYPE_MEDIBAAD ){
			// MedibaAdの変換
			
			if(conf.orientation == Configuration.ORIENTATION_PORTRAIT){
				// MedibaAdのアイコン用に少し拡大しておく
				float scale = (float)(disp.getWidth()/320.0) * 1.1f;
				layoutparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// With the extra 1.1 factor, 480x800 gives a scale of 1.65 and dy = (800 - 792)/2
				// = 4.
				int dy = (int)((disp.getHeight() - 480*scale))/2;
				if( (align/10) == AD_ALIGNMENTY_TOP ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					layoutparams.setMargins(0, dy, 0, 0);
				}
				else if( (align/10) == AD_ALIGNMENTY_BOTTOM ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					layoutparams.setMargins(0, 0, 0, dy);
				}
				
				if((align%10) <= AD_ALIGNMENTX_LEFT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else if ( (align%10) == AD_ALIGNMENTX_RIGHT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				else if ( (align%10) == AD_ALIGNMENTX_CENTER ){
					layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
			}
			else if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Same 1.1 enlargement in landscape: 800x480 gives a scale of 1.65, a width of 528
				// and dx = (800 - 792)/2 = 4.
				float scale = (float)(disp.getHeight()/320.0) * 1.1f;
				layoutparams = new RelativeLayout.LayoutParams(
					(int)(320*scale), 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				int dx = (int)(disp.getWidth() - 480*scale)/2;
				if( (align/10) == AD_ALIGNMENTY_TOP ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				else if( (align/10) == AD_ALIGNMENTY_BOTTOM ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				if((align%10) <= AD_ALIGNMENTX_LEFT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutparams.setMargins(dx, 0, 0, 0);
				}
				else if ( (align%10) == AD_ALIGNMENTX_RIGHT ){
					layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutparams.setMargins(0, 0, dx, 0);
				}
				else if ( (align%10) == AD_ALIGNMENTX_CENTER ){
					layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				}	
			}
		}
		return layoutparams;
	}
	
}
