package jp.obreto.kurohige.sekai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.opengles.GL10;

import jp.obreto.kurohige.dodge.Host;
import jp.obreto.kurohige.dodge.KurohigeDodge;

import org.RalveDex.lib.RalveDexActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.SekaiServer;
import stub.StubGL;

@RunWith(RobolectricTestRunner.class)
public class SKGameActivityTest {
	private SekaiServer m_server;
	private GL10 m_gl = StubGL.create();

	@Before
	public void setUp() throws Exception {
		m_server = Host.server();
	}

	/** Opens Sekai from the game as the native game does, and answers the privacy screen. */
	private SekaiKurohigeActivity open(boolean isAgree) {
		KurohigeDodge game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
		RalveDexActivity.createSekaiKurohige(false);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		SekaiKurohigeActivity sekai = Robolectric.buildActivity(SekaiKurohigeActivity.class, intent).setup().get();
		ShadowActivity.IntentForResult privacy = shadowOf(sekai).getNextStartedActivityForResult();
		SKPrivacyActivity screen = Robolectric.buildActivity(SKPrivacyActivity.class, privacy.intent).setup().get();
		tap(find(screen.getWindow().getDecorView(), NSImageButton.class, isAgree ? 1 : 0), 5, 5);
		shadowOf(sekai).receiveResult(privacy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return sekai;
	}

	static <T extends View> T find(View v, Class<T> type, int index) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		collect(v, type, found);
		return type.cast(found.get(index));
	}

	private static void collect(View v, Class<?> type, java.util.List<View> found) {
		if(type.isInstance(v)) found.add(v);
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)v).getChildCount(); i++) collect(((ViewGroup)v).getChildAt(i), type, found);
		}
	}

	static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void opensRegistersAndShowsTheBarrel() throws Exception {
		SekaiKurohigeActivity sekai = open(true);
		assertTrue(Host.loopUntil(() -> sekai.m_holes != null, null));
		SKGameGLSurfaceView view = find(sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class, 0);
		view.onSurfaceCreated(m_gl, null);
		view.onSurfaceChanged(m_gl, view.getWidth(), view.getHeight());
		view.onDrawFrame(m_gl);
		assertEquals(800, sekai.m_holes.length);
		assertNotNull(sekai.getSharedPreferences("SKPreference", 0).getString(SKAPI.KEY_KEY, null));
	}
}
