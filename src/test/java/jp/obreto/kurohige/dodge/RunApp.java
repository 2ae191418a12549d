package jp.obreto.kurohige.dodge;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import javax.microedition.khronos.opengles.GL10;

import jp.obreto.kurohige.sekai.SKGLView;
import jp.obreto.kurohige.sekai.SKGameGLSurfaceView;
import jp.obreto.kurohige.sekai.SekaiKurohigeActivity;

import org.RalveDex.lib.RalveDexActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stub.StubGL;

/**
 * The example that starts the app under Robolectric (README):
 *   mvn -q -B test -Dtest=RunApp -Dsekai.url=http://127.0.0.1:8080
 * It does only the host's part: the device launches the start activity, the native game makes its
 * calls, the player answers, and the GL thread calls the renderer. Without sekai.url it starts a
 * server stand-in of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		String url = System.getProperty("sekai.url");
		if(url == null) {
			url = Host.server().url();
		}
		System.out.println("server: " + url);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		// the device launches the game
		KurohigeDodge game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();

		// the native game: music, an ad of the network the ad server names, knives, a dialog
		RalveDexActivity.loadBGM(0, "bgm.wav");
		RalveDexActivity.playBGM(0);
		RalveDexActivity.setAdMobId("admob-id");
		RalveDexActivity.setMedibaAdId("mediba-id");
		RalveDexActivity.setAdLtsId("adlantis-id");
		RalveDexActivity.makeAdAuto(url + "/ad", 13);
		FrameLayout ad = game.findViewById(100000);
		Host.loopUntil(() -> ad.getChildCount() > 0, null);
		RalveDexActivity.showAd(false);
		System.out.println("ad: " + ad.getChildAt(0).getClass().getName());
		RalveDexActivity.addKnife(3);
		RalveDexActivity.showDialog2Button("Sekai", "Stab the world barrel?", "Later", "Go", true);
		shadowOf(Looper.getMainLooper()).idle();
		Host.screenshot(game, "game");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Sekai: the player agrees, then the GL thread draws the barrel
		SekaiKurohigeActivity sekai = Host.open(game, true);
		Host.loopUntil(() -> !Host.find(sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class).isEmpty(), null);
		SKGameGLSurfaceView view = Host.find(sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class).get(0);
		GL10 gl = StubGL.create();
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		view.onDrawFrame(gl);
		Host.screenshot(sekai, "sekai");

		// the player drags down the barrel and stabs a hole
		Host.touch(view, MotionEvent.ACTION_DOWN, 160, 300);
		Host.touch(view, MotionEvent.ACTION_MOVE, 160, 100);
		Host.touch(view, MotionEvent.ACTION_UP, 160, 100);
		view.onDrawFrame(gl);
		Point hole = Host.onScreen(view, SKGLView.TYPE_KNIFE).values().iterator().next();
		Host.tap(view, hole.x, hole.y);
		Host.loopUntil(() -> view.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION || ShadowAlertDialog.getLatestAlertDialog() != null, () -> view.onDrawFrame(gl));
		Host.loopUntil(() -> view.m_nowTouchType != SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION || sekai.isFinishing(), () -> view.onDrawFrame(gl));
		System.out.println("holes: " + sekai.m_holes.length + ", stab animation over");

		// Back closes Sekai; the game reports its end to native code
		sekai.onBackPressed();
		shadowOf(game).receiveResult(sekai.getIntent(), 0, null);
	}
}
