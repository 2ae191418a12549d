package jp.obreto.kurohige.dodge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import jp.obreto.kurohige.sekai.NSImageButton;
import jp.obreto.kurohige.sekai.SKGLView;
import jp.obreto.kurohige.sekai.SKGameGLSurfaceView;
import jp.obreto.kurohige.sekai.SKPrivacyActivity;
import jp.obreto.kurohige.sekai.SekaiKurohigeActivity;

import org.RalveDex.lib.RalveDexActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stub.SekaiServer;

/**
 * What the host does for the tests and the example: the server stand-in on this machine, the native
 * stand-in's lines, the main thread's loop while worker threads run, touches, and what the native
 * game does to open Sekai.
 */
public class Host {
	private static SekaiServer s_server;
	public static ActivityController<SekaiKurohigeActivity> s_controller;

	/** The server stand-in, started once per process; SKConst points at it. */
	public static synchronized SekaiServer server() throws Exception {
		if(s_server == null) {
			s_server = new SekaiServer(0, 2);
			System.setProperty("sekai.url", s_server.url());
		}
		return s_server;
	}

	/** A fresh stand-in on the same port, for a test that took the port over. */
	public static synchronized void restartServer() throws Exception {
		s_server = new SekaiServer(new java.net.URL(s_server.url()).getPort(), 2);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs job and returns what the native stand-in printed meanwhile. */
	public static synchronized String nativeLines(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream lines = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lines, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return lines.toString();
	}

	/** Runs the main looper, calling frame (the GL thread's part) each turn, until done; false after 120 s. */
	public static boolean loopUntil(BooleanSupplier done, Runnable frame) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while(!done.getAsBoolean()) {
			if(System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			if(frame != null) {
				frame.run();
			}
			Thread.sleep(10);
		}
		return true;
	}

	public static <T> List<T> find(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if(type.isInstance(v)) found.add(type.cast(v));
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup)v).getChildCount(); i++) {
			found.addAll(find(((ViewGroup)v).getChildAt(i), type));
		}
		return found;
	}

	public static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public static void tap(View v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The objects of the view's last frame: the first tap point that finds each, by type and id. */
	public static Map<Integer, Point> onScreen(SKGameGLSurfaceView view, int type) {
		Map<Integer, Point> found = new TreeMap<Integer, Point>();
		for(int py = 0; py < view.getHeight(); py += 2) {
			for(int px = 0; px < view.getWidth(); px += 2) {
				SKGLView o = view.touchObject(px, py);
				if(o != null && o.type == type && !found.containsKey(o.id)) found.put(o.id, new Point(px, py));
			}
		}
		return found;
	}

	public static SekaiKurohigeActivity open(boolean isAgree) {
		return open(Robolectric.buildActivity(KurohigeDodge.class).setup().get(), isAgree);
	}

	/** Opens Sekai from the game as the native game does, and answers the privacy screen. */
	public static SekaiKurohigeActivity open(KurohigeDodge game, boolean isAgree) {
		RalveDexActivity.createSekaiKurohige(false);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		s_controller = Robolectric.buildActivity(SekaiKurohigeActivity.class, intent).setup();
		SekaiKurohigeActivity sekai = s_controller.get();
		ShadowActivity.IntentForResult privacy = shadowOf(sekai).getNextStartedActivityForResult();
		assertEquals(0, privacy.intent.getIntExtra("SekaiPrivacyType", -1));
		SKPrivacyActivity screen = Robolectric.buildActivity(SKPrivacyActivity.class, privacy.intent).setup().get();
		screenshot(screen, "privacy");
		tap(find(screen.getWindow().getDecorView(), NSImageButton.class).get(isAgree ? 1 : 0), 5, 5);
		shadowOf(sekai).receiveResult(privacy.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return sekai;
	}

	/** Saves what the activity shows to target/screens/name.png (the GL surface stays empty). */
	public static void screenshot(Activity activity, String name) {
		View v = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		new File("target/screens").mkdirs();
		try(FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
