package jp.obreto.kurohige.dodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.util.Locale;

import jp.adlantis.android.AdlantisView;
import jp.obreto.kurohige.sekai.SekaiKurohigeActivity;

import mediba.ad.sdk.android.openx.iconad.MasIconAdView;

import org.RalveDex.lib.RalveDexActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stub.SekaiServer;

/**
 * The bridge's jobs, called on the running start activity as the native game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class KurohigeDodgeTest {
	/**
	 * Built fresh before every test, so started intents and container children from one test don't
	 * show up in the next.
	 */
	private KurohigeDodge m_game;
	private SekaiServer m_server;

	@Before
	public void setUp() throws Exception {
		// Host.server also sets the sekai.url system property, so it runs before the activity is
		// built.
		m_server = Host.server();
		m_game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
	}

	@Test
	public void startHandsTheResourcePathToNativeAndHidesTheAdContainer() {
		// The activity is built inside the captured job because the setResourcePath line is
		// printed during setup and would otherwise go to the real System.out.
		String out = Host.nativeLines(() -> {
			KurohigeDodge activity = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
			// 100000 is the ad container's id throughout these tests; it starts hidden, and only
			// showAd makes it visible.
			assertEquals(View.GONE, activity.findViewById(100000).getVisibility());
			assertTrue(activity.findViewById(100000).getParent() instanceof RelativeLayout);
		});
		// The captured text is the failure message, so a miss shows what native code did receive.
		assertTrue(out, out.contains("native setResourcePath " + Host.app().getApplicationInfo().sourceDir));
	}

	private AlertDialog dialog() throws Exception {
		// The dialog is posted through a Handler, so it exists only after the main looper has run;
		// loopUntil idles the looper until it appears, and returns false after 120 s.
		assertTrue(Host.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, null));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; returns what reached native code. */
	private static String click(AlertDialog dialog, int button) {
		return Host.nativeLines(() -> {
			dialog.getButton(button).performClick();
			// Idling after the click runs anything the listener posted before the capture of
			// System.out ends.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		});
	}

	@Test
	public void dialogsReportTheirButtonAndOpenTheirUrl() throws Exception {
		// okButton is null here, so the dialog has only its negative button; with the callback on,
		// that button reports 0.
		RalveDexActivity.showDialog1Button("Title", "Message", "Close", true);
		AlertDialog one = dialog();
		assertEquals("Message", shadowOf(one).getMessage());
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("native didClickButton 0\n", click(one, AlertDialog.BUTTON_NEGATIVE));

		// Without the reset getLatestAlertDialog would still return the previous dialog, and
		// dialog() would return at once.
		ShadowAlertDialog.reset();
		// A lone button with a URL opens the URL, and with the callback off nothing reaches native
		// code, so the capture below is empty.
		RalveDexActivity.showDialog1ButtonWithUrl("Title", "Message", "Open", "http://link.example/1", false);
		AlertDialog oneUrl = dialog();
		assertEquals("", click(oneUrl, AlertDialog.BUTTON_NEGATIVE));
		assertEquals("http://link.example/1", shadowOf(m_game).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		RalveDexActivity.showDialog2ButtonWithUrl("Title", "Message", "Later", "Open", "http://link.example/2", true);
		AlertDialog twoUrl = dialog();
		// The OK button both opens the URL and reports 1.
		assertEquals("native didClickButton 1\n", click(twoUrl, AlertDialog.BUTTON_POSITIVE));
		assertEquals("http://link.example/2", shadowOf(m_game).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		RalveDexActivity.showDialog2Button("Title", "Message", "Later", "OK", true);
		AlertDialog two = dialog();
		assertEquals("native didClickButton 0\n", click(two, AlertDialog.BUTTON_NEGATIVE));
		// No URL was given, so pressing cancel starts no activity.
		assertEquals(null, shadowOf(m_game).getNextStartedActivity());
	}

	/** Lets makeAdAuto ask the server stand-in and returns the view it put into the container. */
	private View makeAd(String network, boolean isAligned) throws Exception {
		m_server.m_strAd = network;
		RalveDexActivity.setAdMobId("admob-id");
		RalveDexActivity.setMedibaAdId("mediba-id");
		RalveDexActivity.setAdLtsId("adlantis-id");
		FrameLayout container = m_game.findViewById(100000);
		// Each makeAdAuto adds one child, so the new view is at index count and the wait below
		// ends when it appears.
		int count = container.getChildCount();
		String out = Host.nativeLines(() -> {
			if(isAligned) {
				// Alignment 13: tens digit 1 is bottom, ones digit 3 is center, as checked after
				// the loop in makeAdAutoShowsTheNetworkTheServerNames.
				RalveDexActivity.makeAdAuto(m_server.url() + "/ad", 13);
			} else {
				RalveDexActivity.makeAdAuto(m_server.url() + "/ad");
			}
			try {
				assertTrue(Host.loopUntil(() -> container.getChildCount() > count, null));
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// Put back so later calls and tests get the default network.
		m_server.m_strAd = "admob";
		// Exactly one didMadeAd line reaches native code per ad made.
		assertEquals("native didMadeAd\n", out);
		// Making an ad never shows it; the container stays hidden until showAd.
		assertEquals(View.GONE, container.getVisibility());
		return container.getChildAt(count);
	}

	@Test
	public void makeAdAutoShowsTheNetworkTheServerNames() throws Exception {
		assertTrue(makeAd("admob", true) instanceof AdView);
		assertTrue(makeAd("admaker", true) instanceof MasIconAdView);
		assertTrue(makeAd("adlantis", true) instanceof AdlantisView);
		// Both an unknown name and no name fall back to an AdMob view.
		assertTrue(makeAd("unknown", true) instanceof AdView);
		assertTrue(makeAd(null, true) instanceof AdView);
		int[] rules = ((RelativeLayout.LayoutParams)m_game.findViewById(100000).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
		// without an alignment the banner goes to the top center
		assertTrue(makeAd("adlantis", false) instanceof AdlantisView);
		rules = ((RelativeLayout.LayoutParams)m_game.findViewById(100000).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	/**
	 * No frames are drawn here, so the animation is stepped by hand: time 0 starts it and a time
	 * past its duration finishes it, letting whatever runs at its end take effect.
	 */
	private static void runAnimation(View v) {
		Animation anime = v.getAnimation();
		anime.getTransformation(0, new Transformation());
		anime.getTransformation(anime.getDuration() + 1, new Transformation());
	}

	@Test
	public void showAdAndHideAd() throws Exception {
		makeAd("admob", true);
		View container = m_game.findViewById(100000);
		// Without animation both calls change the visibility immediately.
		RalveDexActivity.showAd(false);
		assertEquals(View.VISIBLE, container.getVisibility());
		RalveDexActivity.hideAd(false);
		assertEquals(View.GONE, container.getVisibility());
		RalveDexActivity.showAd(true);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertNotNull(container.getAnimation());
		RalveDexActivity.hideAd(true);
		// An animated hide leaves the container visible until the animation has finished.
		assertEquals(View.VISIBLE, container.getVisibility());
		runAnimation(container);
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void bgmPlaysTheShippedAsset() {
		ActivityController<KurohigeDodge> game = Robolectric.buildActivity(KurohigeDodge.class).setup();
		// Every data source is reported as 1000 ms long, so preparing a player succeeds under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		RalveDexActivity.loadBGM(2, "bgm.wav");
		// The bridge keeps its players in the private static array aBGMPlayers, indexed by the
		// slot passed to loadBGM; reflection reads slot 2.
		MediaPlayer player = ((MediaPlayer[])ReflectionHelpers.getStaticField(RalveDexActivity.class, "aBGMPlayers"))[2];
		// a call in the wrong state fails as on a device
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Loading alone already sets the track to loop.
		assertTrue(player.isLooping());
		RalveDexActivity.playBGM(2);
		assertTrue(player.isPlaying());
		RalveDexActivity.volumeBGM(2, 0.25f);
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0);
		RalveDexActivity.stopBGM(2);
		assertFalse(player.isPlaying());
		// a stopped track plays again
		RalveDexActivity.playBGM(2);
		// Under EMULATE a start straight after stop is an invalid state, so this check passes only
		// if playBGM brings the player back to a playable state.
		assertTrue(player.isPlaying());
		// a missing asset is only logged
		RalveDexActivity.loadBGM(3, "missing.wav");
		// The slot still holds a player after the failed load, but it was never set to loop.
		assertFalse(((MediaPlayer[])ReflectionHelpers.getStaticField(RalveDexActivity.class, "aBGMPlayers"))[3].isLooping());
		// the game's end releases its players, and so stops the music
		game.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void createSekaiKurohigeSendsTheAdAndItsEndReachesNative() throws Exception {
		// The admaker ad becomes the current one, and with the ad shown the intent carries
		// SekaiAdType 2 for it; passing false instead gives 0.
		makeAd("admaker", true);
		RalveDexActivity.setSekaiKurohigeADID("sk-admob", "sk-mediba", "sk-adlantis");
		RalveDexActivity.createSekaiKurohige(true);
		Intent intent = shadowOf(m_game).getNextStartedActivityForResult().intent;
		assertEquals(SekaiKurohigeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("SekaiIsShowAd", false));
		assertEquals(2, intent.getIntExtra("SekaiAdType", 0));
		assertEquals("sk-admob", intent.getStringExtra("SekaiAdMobID"));
		assertEquals("sk-mediba", intent.getStringExtra("SekaiMedibaAdID"));
		assertEquals("sk-adlantis", intent.getStringExtra("SekaiAdlantisID"));
		RalveDexActivity.createSekaiKurohige(false);
		Intent noAd = shadowOf(m_game).getNextStartedActivityForResult().intent;
		assertEquals(0, noAd.getIntExtra("SekaiAdType", -1));
		// The result is delivered to m_game with code 0 and no data, and its handling prints
		// didEndSekai for native code.
		assertEquals("native didEndSekai\n", Host.nativeLines(() -> shadowOf(m_game).receiveResult(noAd, 0, null)));
	}

	@Test
	public void backAndMenuKeysReachNative() {
		assertEquals("native onBack\n", Host.nativeLines(() -> m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertEquals("native onMenu\n", Host.nativeLines(() -> m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))));
	}

	@Test
	public void openUrlAndCurrentLanguage() {
		RalveDexActivity.openUrl("http://link.example/x");
		Intent intent = shadowOf(m_game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://link.example/x", intent.getDataString());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		// getCurrentLanguage follows the default Locale, so Locale.JAPAN yields "ja"; the previous
		// default is restored for the other tests.
		assertEquals("ja", RalveDexActivity.getCurrentLanguage());
		Locale.setDefault(locale);
	}
}
