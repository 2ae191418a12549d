/*
 * Hosts the Cocos2d-x game activity and exposes static entry points that native code calls to play
 * looping background tracks, launch SekaiKurohigeActivity, add knives, build and show one banner
 * ad, show dialogs and open URLs. onCreate stores the instance in the static fields oLastActivity
 * and oLastContext and allocates the four MediaPlayers, so the static methods depend on onCreate
 * having run first. Ad creation takes two hops: makeAdAuto looks up the provider on a new thread,
 * and each make method posts its view work to the static Handler m_hdr. That work sets m_Adtype
 * and m_AdAlignment, which showAd, hideAd and createSekaiKurohige read later. Lifecycle callbacks
 * pause, resume and release what the make methods created.
 */
package org.RalveDex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;
import java.util.Map;

import jp.adlantis.android.AdlantisView;
import jp.obreto.kurohige.sekai.SKKnifeManager;
import jp.obreto.kurohige.sekai.SekaiKurohigeActivity;

import mediba.ad.sdk.android.openx.iconad.MasIconAdView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RalveDexActivity extends Cocos2dxActivity {
	/**
	 * Ad type codes stored in m_Adtype, passed to RalveDexAdManager.getLayoutParams, and sent to
	 * SekaiKurohigeActivity through the SekaiAdType extra; AD_TYPE_NONE means no ad view has been
	 * made yet.
	 */
	private static final int AD_TYPE_NONE	= 0;
	private static final int AD_TYPE_ADMOB	= 1;
	private static final int AD_TYPE_MEDIBAAD	= 2;
	private static final int AD_TYPE_ADLANTIS	= 3;
    
	@Override
	protected void onDestroy()
	{
		// Releases all four BGM players and destroys the AdMob view, then clears the static view
		// references so that later lifecycle calls such as onPause skip the MasIconAdView.
		super.onDestroy();

		for(MediaPlayer player : aBGMPlayers){
			player.release();
		}
		if(m_AdMobView != null){
			m_AdMobView.destroy();
		}
		m_AdMobView = null;
		m_MasAdView = null;
		m_AdLtsView = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Only a MasIconAdView made by makeMedibaAd is stopped here and restarted in onResume;
		// AdMob and Adlantis views are not touched by these callbacks.
		if(m_MasAdView != null){
			m_MasAdView.stop();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(m_MasAdView != null){
			m_MasAdView.start();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// Back and menu keys are reported to native code first and are then still passed to the
		// superclass, so its normal key handling also runs.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			RalveDexAndroidNative.onBack();
		} else if (e.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			RalveDexAndroidNative.onMenu();
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * Handler created when the class loads; the make methods and the dialog helpers post their
	 * view work to it.
	 */
	private static Handler m_hdr = new Handler();
	/**
	 * Set by makeAdAuto just before it starts its worker thread, which reads this field rather
	 * than a captured parameter.
	 */
	private static String m_strAdUrl = null;
	/**
	 * The most recently created instance; the static entry points use it as the host for views,
	 * intents and assets.
	 */
	private static Activity oLastActivity = null;
	private static Context oLastContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paths of resources are obtained when activity created
		final String packageName = this.getApplication().getPackageName();
		// A missing package entry is turned into an unchecked exception, so the activity stops
		// starting rather than run without a resource path.
		final PackageManager packageManager = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		// sourceDir is the path of the installed APK, handed to native code as its resource path.
		RalveDexPlatformUtilNative.setResourcePath(applicationInfo.sourceDir);
		// Only the bare Japanese locale (language ja, no country) or ja_JP sets the flag, since
		// Locale.equals compares language and country; the flag is never set back to false here.
		if(this.getResources().getConfiguration().locale.equals(Locale.JAPANESE) == true ||
		   this.getResources().getConfiguration().locale.equals(Locale.JAPAN) == true){
			RalveDexAdManager.b_isAdLanguageJapanese = true;
		}

		// for sekai kurohige
		aBGMPlayers = new MediaPlayer[4];
		// One player per track index 0 to 3; loadBGM, playBGM, stopBGM and volumeBGM index this
		// array directly, so an nTrack outside 0..3 throws ArrayIndexOutOfBoundsException.
		aBGMPlayers[0] = new android.media.MediaPlayer();
		aBGMPlayers[1] = new android.media.MediaPlayer();
		aBGMPlayers[2] = new android.media.MediaPlayer();
		aBGMPlayers[3] = new android.media.MediaPlayer();
		aBGMPlayers[0].setVolume(1.0f, 1.0f);
		aBGMPlayers[1].setVolume(1.0f, 1.0f);
		aBGMPlayers[2].setVolume(1.0f, 1.0f);
		aBGMPlayers[3].setVolume(1.0f, 1.0f);
		
		// for Sekai
		oLastContext = this;
		oLastActivity = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Any activity result, including the one from createSekaiKurohige with request code 0,
		// lands here; requestCode and resultCode are ignored and native code is told the Sekai
		// screen ended.
		System.gc();
		RalveDexSekaiKurohigeNative.didEndSekai();
	}
	
	
	// for Sekai BGM
	private static MediaPlayer[] aBGMPlayers = null;
	/**
	 * absolutePath is opened through AssetManager.openFd, so it is a path inside the APK assets,
	 * and the asset must be stored uncompressed for openFd to work. The player is prepared
	 * synchronously and set to loop; any exception is only logged, leaving that track unloaded.
	 */
	public static void loadBGM(int nTrack, String absolutePath)
	{
		try
		{
			AssetFileDescriptor afd = oLastContext.getAssets().openFd(absolutePath);
			aBGMPlayers[nTrack].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			aBGMPlayers[nTrack].prepare();
		    aBGMPlayers[nTrack].setLooping(true);
		}
		catch(Exception ex)
		{
		    Log.e("RalveDexActivity", "error: " + ex.getMessage(), ex);
		}
	}
	public static void playBGM(int nTrack)
	{
		// Playback resumes from the current position, which is the start after loadBGM or stopBGM
		// because both leave the player freshly prepared.
		aBGMPlayers[nTrack].start();
	}
	/**
	 * A stopped player must be prepared again before it can start, so the track stays playable.
	 */
	public static void stopBGM(int nTrack)
	{
		aBGMPlayers[nTrack].stop();
		try
		{
			// A failed prepare is only logged and the method returns normally.
			aBGMPlayers[nTrack].prepare();
		}
		catch(Exception ex)
		{
		    Log.e("RalveDexActivity", "error: " + ex.getMessage(), ex);
		}
	}
	/**
	 * fPan is applied as the same gain to the left and right channels, so it changes loudness
	 * without shifting balance; MediaPlayer takes values from 0.0 to 1.0, as set in onCreate.
	 */
	public static void volumeBGM(int nTrack, float fPan)
	{
		aBGMPlayers[nTrack].setVolume(fPan, fPan);
	}
	
	
	
	
	
	// for Sekai install
	private static String m_SKAdMobId	= null;
	/**
	 * Forwarded unchanged to SekaiKurohigeActivity as extras; they stay null until
	 * setSekaiKurohigeADID runs, and null is passed on as is.
	 */
	private static String m_SKMasAdId	= null;
	private static String m_SKAdLtsId	= null;
	
	/**
	 * Provider of the last ad view made; it is set inside the posted runnables, so it changes only
	 * after m_hdr runs them.
	 */
	private static int m_Adtype = AD_TYPE_NONE;
	
	public static void setSekaiKurohigeADID(String szAdMobId, String szMasAdId, String szAdLtsId)
	{
		m_SKAdMobId		= szAdMobId;
		m_SKMasAdId		= szMasAdId;
		m_SKAdLtsId		= szAdLtsId;
	}
	/**
	 * Alignment of the current ad, used for layout params and by showAd and hideAd to pick the
	 * animation; the no-argument make methods overwrite it with AD_ALIGNMENT_TOPCENTER.
	 */
	private static int m_AdAlignment = RalveDexAdManager.AD_ALIGNMENT_BOTTOM;
	
	public static void createSekaiKurohige(boolean bShowAd)
	{
		Intent oIntent = new Intent(oLastContext, SekaiKurohigeActivity.class);
		
		// ad_type copies m_Adtype only when bShowAd is true; for example, after makeMedibaAd has
		// run, the SekaiAdType extra is 2 with bShowAd true and 0 with bShowAd false.
		int ad_type = AD_TYPE_NONE;
		if (bShowAd) {
			if (m_Adtype == AD_TYPE_ADMOB)
		    	ad_type = AD_TYPE_ADMOB;
			else if ( m_Adtype == AD_TYPE_MEDIBAAD)
				ad_type = AD_TYPE_MEDIBAAD;
			else if ( m_Adtype == AD_TYPE_ADLANTIS)
				ad_type = AD_TYPE_ADLANTIS;
		}
		oIntent.putExtra("SekaiIsShowAd",	bShowAd);
		oIntent.putExtra("SekaiAdType",		ad_type);
		
		oIntent.putExtra("SekaiAdMobID",		m_SKAdMobId);
		oIntent.putExtra("SekaiMedibaAdID",		m_SKMasAdId);
		oIntent.putExtra("SekaiAdlantisID",  	m_SKAdLtsId);

		// Request code 0; the result comes back through onActivityResult.
		oLastActivity.startActivityForResult(oIntent, 0);
	}

	public static void addKnife(int num)
	{
		// Adding the knives and writing them out runs on a new thread, off the caller's thread;
		// the count reaches run through the constructor into m_num.
		Thread t = new Thread(new SekaiAddKnifeRunnable(num) {
			@Override
			public void run() {
				SKKnifeManager manager = SKKnifeManager.manager(oLastActivity);
				manager.addKnifeWithNumber(m_num);
				manager.write(oLastActivity);
			}
		});
		t.start();
	}
	
	/**
	 * Carries the knife count for addKnife; its own run does nothing, and addKnife overrides run
	 * in an anonymous subclass.
	 */
	static class SekaiAddKnifeRunnable implements Runnable {
		int m_num;
		
		public SekaiAddKnifeRunnable(int num)
		{
			m_num = num;
		}
		
		public void run()
		{
		}
	};


	
	/**
	 * Picks the ad view from the "x-ad2" entry of the lookup: "admob", "admaker" (MedibaAd) or
	 * "adlantis". An unknown value, a missing entry or a null map falls back to AdMob. A null URL
	 * skips the lookup and makes an AdMob banner at aligne.
	 */
	public static void makeAdAuto(String strUrl, final int aligne){
		m_strAdUrl = strUrl;
		m_AdAlignment = aligne;
		// The lookup runs on a new thread so the caller does not wait for it, while the make
		// methods it calls only post to m_hdr. The worker reads m_AdAlignment, not aligne, so a
		// later call can change the alignment it uses.
		Thread t = new Thread (new Runnable () { public void run () {
			if(m_strAdUrl == null)
			{
				makeAdMob(m_AdAlignment);
			}
			else
			{
				Map<String, Object> ao = RalveDexAdManager.ad(m_strAdUrl);
				if(ao != null){
					String str = (String)ao.get("x-ad2");
					if(str != null){
						if(str.equals("admob")){
							makeAdMob(m_AdAlignment);
						}else if(str.equals("admaker")){
							makeMedibaAd(m_AdAlignment);
						}else if(str.equals("adlantis")){
							makeAdLts(m_AdAlignment);
						}else{
							makeAdMob(m_AdAlignment);
						}
					}else{
						makeAdMob(m_AdAlignment);
					}
				}else{
					makeAdMob(m_AdAlignment);
				}
			}
		}});
		t.start();
	}
	
	public static void makeAdAuto(String strUrl){
		m_strAdUrl = strUrl;
		// Same provider choice as the aligned overload, but it calls the no-argument make methods,
		// which place the ad at AD_ALIGNMENT_TOPCENTER.
		Thread t = new Thread (new Runnable () { public void run () {
			if(m_strAdUrl == null)
			{
				makeAdMob();
			}
			else
			{
				Map<String, Object> ao = RalveDexAdManager.ad(m_strAdUrl);
				if(ao != null){
					String str = (String)ao.get("x-ad2");
					if(str != null){
						if(str.equals("admob")){
							makeAdMob();
						}else if(str.equals("admaker")){
							makeMedibaAd();
						}else if(str.equals("adlantis")){
							makeAdLts();
						}else{
							makeAdMob();
						}
					}else{
						makeAdMob();
					}
				}else{
					makeAdMob();
				}
			}
		}});
		t.start();
	}
	

	private static AdView m_AdMobView = null;
	private static String m_AdMobId = null;
	
	/**
	 * While this ID is null, both makeAdMob overloads do nothing, not even the didMadeAd callback.
	 */
	public static void setAdMobId(String strId){
		m_AdMobId = strId;
	}
	public static void makeAdMob(final int aligne){
		android.util.Log.d("RalveDexActivity", "makeAdMob(int aligne)");
		if(m_AdMobId != null)
		{
			m_AdAlignment = aligne;
			m_hdr.post(new Runnable() { public void run() {
				// Each call adds a new AdView to the frame layout with id 100000 and replaces
				// m_AdMobView without removing views already in that container.
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				m_AdMobView = new AdView(oLastActivity, AdSize.BANNER, m_AdMobId);
				l.addView(m_AdMobView);
				// The container's layout params come from RalveDexAdManager, based on the
				// alignment and the ad type.
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_ADMOB));
				
				// Requests from the listed device IDs are marked as test requests.
				AdRequest ar = new AdRequest();
				ar.addTestDevice("E457EB881BBAB9211045D5377F119D95");
				ar.addTestDevice("A54F8E5B45CF4E2808792410C9024A9F");
				ar.addTestDevice("B063688AD0ACBCE04AF723674DE26DA3");
				ar.addTestDevice("ECDFDCF9684A778265C0F4B3192465FF");
				ar.addTestDevice("943221C126B79A9A6C8284F6EFF52A62");
				ar.addTestDevice("32785C7E74D4B137B7B6226C19E0F1FA");
				ar.addTestDevice("54CE332C34C26B6EB6C4F19D669562CF");
				ar.addTestDevice("BFDAA2199E4FDF023396F3B7259CE88F");
				ar.addTestDevice("7C5D6D6974A962BF9914DEB79D017750");
				ar.addTestDevice("BAA3044E520B95E05A480E643EB931E8");
				ar.addTestDevice("D18FDE17FCFAEE008882C5663E27CBE3");
				ar.addTestDevice("6A11064910DB0E9A6043F90053F29BEF");
				m_AdMobView.loadAd(ar);
				
				// The container is hidden right after loading starts, so native code must call
				// showAd to display it; didMadeAd is sent before m_Adtype is updated.
				hideAd(false);
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_ADMOB;
			}});
		}
	}
	public static void makeAdMob()
	{
		android.util.Log.d("RalveDexActivity", "makeAdMob()");
		
		if(m_AdMobId != null)
		{
			m_hdr.post(new Runnable() { public void run() {
				// This overload fixes the alignment inside the runnable, overwriting any earlier
				// value.
				m_AdAlignment = RalveDexAdManager.AD_ALIGNMENT_TOPCENTER;
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				m_AdMobView = new AdView(oLastActivity, AdSize.BANNER, m_AdMobId);
				l.addView(m_AdMobView);
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_ADMOB));
				
				AdRequest ar = new AdRequest();
				ar.addTestDevice("E457EB881BBAB9211045D5377F119D95");
				ar.addTestDevice("A54F8E5B45CF4E2808792410C9024A9F");
				ar.addTestDevice("B063688AD0ACBCE04AF723674DE26DA3");
				ar.addTestDevice("ECDFDCF9684A778265C0F4B3192465FF");
				ar.addTestDevice("943221C126B79A9A6C8284F6EFF52A62");
				ar.addTestDevice("32785C7E74D4B137B7B6226C19E0F1FA");
				ar.addTestDevice("54CE332C34C26B6EB6C4F19D669562CF");
				ar.addTestDevice("BFDAA2199E4FDF023396F3B7259CE88F");
				ar.addTestDevice("7C5D6D6974A962BF9914DEB79D017750");
				ar.addTestDevice("BAA3044E520B95E05A480E643EB931E8");
				ar.addTestDevice("D18FDE17FCFAEE008882C5663E27CBE3");
				ar.addTestDevice("6A11064910DB0E9A6043F90053F29BEF");
				// This overload registers one more test device than the aligned overload.
				ar.addTestDevice("72BD306BECF9396FA42449CE4916CC83");
				m_AdMobView.loadAd(ar);
				
				hideAd(false);
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_ADMOB;
			}});
		}
	}

	private static MasIconAdView m_MasAdView = null;
	private static String m_MasAdId = null;
	
	public static void setMedibaAdId(String strId){
		m_MasAdId = strId;
	}
	public static void makeMedibaAd(final int align){
		if(m_MasAdId != null){
			m_AdAlignment = align;
			m_hdr.post(new Runnable() {public void run() {
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				// setSid gives the view its ID before it is added and started; start begins
				// loading, and onPause and onResume later stop and restart it.
				m_MasAdView = new MasIconAdView(oLastActivity);
				m_MasAdView.setSid(m_MasAdId);
				l.addView(m_MasAdView);
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_MEDIBAAD));
				m_MasAdView.start();
				
				hideAd(false);
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_MEDIBAAD;
			}});
		}
	}
	
	public static void makeMedibaAd(){
		if(m_MasAdId != null){
			m_hdr.post(new Runnable() {public void run() {
				m_AdAlignment = RalveDexAdManager.AD_ALIGNMENT_TOPCENTER;
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				m_MasAdView = new MasIconAdView(oLastActivity);
				m_MasAdView.setSid(m_MasAdId);
				l.addView(m_MasAdView);
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_MEDIBAAD));
				m_MasAdView.start();
				
				hideAd(false);
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_MEDIBAAD;
			}});
		}
	}
	private static AdlantisView m_AdLtsView = null;
	private static String m_AdLtsId = null;
	
	public static void setAdLtsId(String strId){
		m_AdLtsId = strId;
	}
	public static void makeAdLts(final int align){
		if(m_AdLtsId != null){
			m_AdAlignment = align;
			m_hdr.post(new Runnable() {public void run() {
				WindowManager windowmanager = (WindowManager) oLastActivity.getSystemService(oLastActivity.WINDOW_SERVICE);
				Display disp = windowmanager.getDefaultDisplay();
				// The banner height scales from a 320-pixel base: display width / 320 in portrait,
				// display height / 320 in landscape. For example, a 720-wide portrait display
				// gives 2.25 and a height of (int)(50 x 2.25) = 112.
				double scale = (double)disp.getWidth() / 320.0;
				Configuration conf = oLastActivity.getResources().getConfiguration();
				if (conf.orientation == conf.ORIENTATION_LANDSCAPE) {
					scale = (double)disp.getHeight() / 320.0;
				}
					
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				m_AdLtsView = new AdlantisView(oLastActivity);
				m_AdLtsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(50.0 * scale)));
				m_AdLtsView.setGravity(Gravity.CENTER);
				m_AdLtsView.setPublisherID(m_AdLtsId);
				l.addView(m_AdLtsView);
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_ADLANTIS));
				
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_ADLANTIS;
			}});
		}
	}
	
	public static void makeAdLts(){
		if(m_AdLtsId != null){
			m_hdr.post(new Runnable() {public void run() {
				m_AdAlignment = RalveDexAdManager.AD_ALIGNMENT_TOPCENTER;
				FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
				m_AdLtsView = new AdlantisView(oLastActivity);
				// This overload uses a fixed height of 50 pixels and fills the parent's width,
				// with no display scaling.
				m_AdLtsView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 50));
				m_AdLtsView.setGravity(Gravity.CENTER);
				m_AdLtsView.setPublisherID(m_AdLtsId);
				l.addView(m_AdLtsView);
				l.setLayoutParams(RalveDexAdManager.getLayoutParams(oLastActivity, m_AdAlignment, AD_TYPE_ADLANTIS));
				
				RalveDexAdBoardNative.didMadeAd();
				m_Adtype = AD_TYPE_ADLANTIS;
			}});
		}
	}
	
	/**
	 * Makes the container visible at once, and with anime also plays the RalveDexAdManager
	 * animation for m_AdAlignment. It touches the view directly rather than posting to m_hdr, so
	 * callers must be on the thread that owns the views.
	 */
	public static void showAd(boolean anime){
		FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
		
		l.setVisibility(View.VISIBLE);
		if(anime){
			RalveDexAdManager.showAnimation(l, m_AdAlignment);
		}
		
	};
	public static void hideAd(boolean anime){
		// With anime, the container is set to GONE only in onAnimationEnd, after being looked up
		// again by id, so it stays visible while the animation runs; without anime, it disappears
		// at once.
		final FrameLayout l = (FrameLayout)oLastActivity.findViewById(100000);
		if(anime){
			Animation.AnimationListener listener = new Animation.AnimationListener(){
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					FrameLayout l2 = (FrameLayout)oLastActivity.findViewById(100000);
					l2.setVisibility(View.GONE);
				}
			};
			RalveDexAdManager.hideAnimation(l, m_AdAlignment, listener);
		}else{
			l.setVisibility(View.GONE);
		}
	};
	
	public static void showDialog1Button(String title, String message, String cancelButton, boolean shouldCallback){
		// The four dialog helpers each pass m_hdr and the last context to
		// RalveDexDialogManager.showDialog, with null for any missing OK button or URL.
		RalveDexDialogManager.showDialog(m_hdr, oLastContext, title, message, cancelButton, null, null, shouldCallback);
	}
	public static void showDialog1ButtonWithUrl(String title, String message, String cancelButton, String strUrl, boolean shouldCallback){
		RalveDexDialogManager.showDialog(m_hdr, oLastContext, title, message, cancelButton,  null, strUrl, shouldCallback);
	}
	public static void showDialog2Button(String title, String message, String cancelButton, String okButton, boolean shouldCallback){
		RalveDexDialogManager.showDialog(m_hdr, oLastContext, title, message, cancelButton, okButton, null, shouldCallback);
	}
	public static void showDialog2ButtonWithUrl(String title, String message, String cancelButton, String okButton, String strUrl, boolean shouldCallback){
		RalveDexDialogManager.showDialog(m_hdr, oLastContext, title, message, cancelButton,  okButton, strUrl, shouldCallback);
	}
	
	public static void openUrl(String strUrl){
		// If no installed activity handles the view intent, startActivity throws
		// ActivityNotFoundException, which is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		oLastContext.startActivity(intent);
	}
	public static String getCurrentLanguage () {
		// Returns the default locale's lowercase language code, such as "ja" or "en", and logs it
		// under the tag "log".
		String retStr = Locale.getDefault().getLanguage();
		Log.d("log",retStr);
		return retStr;
	}
}
