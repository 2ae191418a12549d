package jp.obreto.kurohige.dodge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.SekaiServer;

/**
 * What the host does for the tests and the example: the server stand-in on this machine, the native
 * stand-in's lines, and the main thread's loop while worker threads run.
 */
public class Host {
	private static SekaiServer s_server;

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

	/** Runs the main looper, calling frame (the GL thread's part) each turn, until done; false after 60 s. */
	public static boolean loopUntil(BooleanSupplier done, Runnable frame) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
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
}
