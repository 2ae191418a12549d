/*
 * Every GL10 call made through m_gl is recorded as its method name followed by its arguments, then
 * passed on to a StubGL. Tests read that list in call order, filtered by name. They cover how
 * LabelMaker packs labels into one texture, how NumericSprite draws a number digit by digit, the
 * uploads and draws of an SKGameGLSurfaceView on a 320×480 surface, and the quad of its ending
 * blackout. Expected sizes come from measuring with Paint objects built by paint(size), so they
 * follow the test environment's font metrics rather than fixed numbers.
 */
package jp.obreto.kurohige.sekai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;

import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.StubGL;

@RunWith(RobolectricTestRunner.class)
public class LabelMakerTest {
	/** The GL calls of one name, each as its arguments. */
	private final List<Object[]> m_calls = new ArrayList<Object[]>();
	private final StubGL m_stub = new StubGL();
	/**
	 * The call is recorded before the stub answers it, so m_calls keeps the exact call order.
	 */
	private final GL10 m_gl = StubGL.create((proxy, method, args) -> {
		m_calls.add(prepend(method, args));
		return m_stub.invoke(proxy, method, args);
	});

	private static Object[] prepend(Method method, Object[] args) {
		// A method with no parameters gets null args from the proxy; the name takes index 0, so
		// argument i lands at index i + 1.
		Object[] call = new Object[(args == null ? 0 : args.length) + 1];
		call[0] = method.getName();
		if(args != null) System.arraycopy(args, 0, call, 1, args.length);
		return call;
	}

	private List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for(Object[] call : m_calls) {
			if(call[0].equals(name)) found.add(call);
		}
		return found;
	}

	private static Paint paint(float size) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		return paint;
	}

	private static int width(Paint paint, String text) {
		return (int)Math.ceil(paint.measureText(text));
	}

	private static int height(Paint paint) {
		// ascent is negative above the baseline, hence the minus; each part is rounded up on its
		// own, matching what the label height is expected to be.
		return (int)Math.ceil(-paint.ascent()) + (int)Math.ceil(paint.descent());
	}

	/** glTexSubImage2D's place and size: x, y, width, height. */
	private static int[] upload(Object[] call) {
		// glTexSubImage2D's arguments are target, level, xoffset, yoffset, width, height…, so
		// after the name they sit at indices 3 to 6.
		return new int[] { (Integer)call[3], (Integer)call[4], (Integer)call[5], (Integer)call[6] };
	}

	@Test
	public void labelsAreUploadedAtTheirOwnSizeRowByRow() {
		Paint paint = paint(20);
		int h = height(paint);
		// The texture is 128 wide with exactly three rows of h plus the 4 extra pixels of the
		// taller comment label. AAAA and BB share row 0, CCCCCC no longer fits beside them and
		// starts row 1 at y = h, and the comment label fills row 2 from y = 2h.
		LabelMaker maker = new LabelMaker(true, 128, 3 * h + 4);
		maker.initialize(m_gl);
		maker.beginAdding(m_gl);
		int a = maker.add(m_gl, "AAAA", paint);
		int b = maker.add(m_gl, "BB", paint);
		maker.add(m_gl, "CCCCCC", paint);
		// an official comment: as wide as asked, at most the texture's width
		maker.add(m_gl, null, "x", paint, 100, h + 4, true);
		maker.endAdding(m_gl);
		List<Object[]> uploads = calls("glTexSubImage2D");
		int wa = width(paint, "AAAA");
		int wb = width(paint, "BB");
		assertArrayEquals(new int[] { 0, 0, wa, h }, upload(uploads.get(0)));
		assertArrayEquals(new int[] { wa, 0, wb, h }, upload(uploads.get(1)));
		assertArrayEquals(new int[] { 0, h, width(paint, "CCCCCC"), h }, upload(uploads.get(2)));
		assertArrayEquals(new int[] { 0, 2 * h, 100, h + 4 }, upload(uploads.get(3)));
		try {
			// 500 is wider than the 128-pixel texture, so adding it must throw.
			maker.add(m_gl, null, "y", paint, 500, h, false);
			fail("no room is left");
		} catch(IllegalArgumentException e) {
		}

		maker.beginDrawing(m_gl, 320, 480);
		maker.draw(m_gl, 10, 20, b);
		maker.draw(m_gl, 30, 40, a);
		maker.endDrawing(m_gl);
		// The crop rectangle for label b starts at its x, wa, and at y = h, the bottom of row 0,
		// with height −h, so the rows are read from h back to 0.
		assertArrayEquals(new int[] { wa, h, wb, -h }, (int[])calls("glTexParameteriv").get(0)[3]);
		// glDrawTexiOES takes x, y, z, width and height; each label is drawn at its own measured
		// size with z 0.
		assertArrayEquals(new Object[] { "glDrawTexiOES", 10, 20, 0, wb, h }, calls("glDrawTexiOES").get(0));
		assertArrayEquals(new Object[] { "glDrawTexiOES", 30, 40, 0, wa, h }, calls("glDrawTexiOES").get(1));
	}

	@Test
	public void numbersAreDrawnDigitByDigitWithTheirPadding() {
		Paint paint = paint(18);
		NumericSprite sprite = new NumericSprite();
		sprite.initialize(m_gl, paint);
		// initialize uploads one label for each digit 0 to 9.
		assertEquals(10, calls("glTexSubImage2D").size());
		// 7 padded to 3 digits draws "007", then 42 without padding draws "42": five draws, the
		// digits "00742".
		sprite.setValue(7, 3);
		sprite.draw(m_gl, 5, 6, 100, 100);
		sprite.setValue(42);
		sprite.draw(m_gl, 5, 6, 100, 100);
		List<Object[]> draws = calls("glDrawTexiOES");
		List<Object[]> crops = calls("glTexParameteriv");
		assertEquals(5, draws.size());
		int w0 = width(paint, "0");
		// Each digit starts where the previous one's width ended: "007" at 5, 5 + w0 and 5 + 2·w0,
		// and "42" at 5 and 5 + width of "4".
		int[] x = { 5, 5 + w0, 5 + 2 * w0 };
		String digits = "00742";
		for(int i = 0; i < 5; i++) {
			int d = digits.charAt(i) - '0';
			int left = 0;
			// The digits sit side by side in order 0 to 9, so digit d's crop begins after the
			// widths of 0 to d − 1; for 2 that is width("0") + width("1").
			for(int j = 0; j < d; j++) left += width(paint, "" + j);
			assertEquals(left, ((int[])crops.get(i)[3])[0]);
			assertEquals(width(paint, "" + d), draws.get(i)[4]);
			assertEquals(i < 3 ? x[i] : i == 3 ? 5 : 5 + width(paint, "4"), draws.get(i)[1]);
		}
	}

	/** A barrel of 800 holes on a 320×480 surface, its textures and labels made. */
	private SKGameGLSurfaceView view(String message) {
		SekaiKurohigeActivity sekai = Robolectric.buildActivity(SekaiKurohigeActivity.class).setup().get();
		sekai.m_holes = SKAPITest.holes(800);
		SKGameGLSurfaceView view = new SKGameGLSurfaceView(sekai, 0.5, 20, 2, "http://127.0.0.1:1/head", 42, 800, message, null, null);
		view.onSurfaceCreated(m_gl, null);
		view.onSurfaceChanged(m_gl, 320, 480);
		return view;
	}

	@Test
	public void theBarrelsLabelsAndNumbersReachGL() {
		SKGameGLSurfaceView view = view("Line one\nLine two");
		// nine labels, then the digits of the two numeric sprites
		List<Object[]> uploads = calls("glTexSubImage2D");
		// Nine labels come first, then ten digit labels for each of the two numeric sprites.
		assertEquals(9 + 10 + 10, uploads.size());
		Paint label2 = paint(12);
		// Upload 3 is the "No." label, measured at text size 12.
		assertArrayEquals(new int[] { width(label2, "No."), height(label2) }, new int[] { upload(uploads.get(3))[2], upload(uploads.get(3))[3] });
		Paint label3 = paint(10);
		// Upload 6 is the message's first line alone, so the message is split at its newline and
		// drawn at text size 10.
		assertEquals(width(label3, "Line one"), upload(uploads.get(6))[2]);
		m_calls.clear();
		view.onDrawFrame(m_gl);
		// At least the nine labels and one digit for each sprite; the exact count depends on how
		// many digits each number has.
		assertTrue(calls("glDrawTexiOES").size() >= 9 + 2);
	}

	@Test
	public void theEndingBlackoutDarkensTheWholeScreen() {
		SKGameGLSurfaceView view = view("");
		// Both fields are set directly, so a single frame draws the blackout fully opaque.
		ReflectionHelpers.setField(view, "m_nowAnimeType", SKGameGLSurfaceView.SKGL_NOW_ANIME_TYPE_ENDING_STEP2);
		ReflectionHelpers.setField(view, "m_nAnimeBlackAlpha", 1.0f);
		m_calls.clear();
		view.onDrawFrame(m_gl);
		int color = 0;
		while(!m_calls.get(color)[0].equals("glColorPointer")) color++;
		FloatBuffer colors = (FloatBuffer)m_calls.get(color)[4];
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, new float[] { colors.get(0), colors.get(1), colors.get(2), colors.get(3) }, 0);
		Object[] vertex = null;
		Object[] move = null;
		boolean isTextured = true;
		// Only the calls before the colors were set are examined: the last vertex pointer, the
		// last translation, and whether 2D textures were last enabled or disabled.
		for(Object[] call : m_calls.subList(0, color)) {
			if(call[0].equals("glVertexPointer")) vertex = call;
			if(call[0].equals("glTranslatef")) move = call;
			if(call[0].toString().matches("gl(En|Dis)able") && call[1].equals(GL10.GL_TEXTURE_2D)) isTextured = call[0].equals("glEnable");
		}
		assertFalse(isTextured);
		// glVertexPointer's type is GL_FIXED, 16.16 fixed point, so each coordinate is divided by
		// 65536 below.
		assertEquals(GL10.GL_FIXED, vertex[2]);
		// the quad's corners, at the screen's center, are the screen's corners
		IntBuffer corners = (IntBuffer)vertex[4];
		for(int i = 0; i < 4; i++) {
			// vertex[1] is the component count per vertex, used as the stride between corners.
			// Corner i should land at (i % 2 · 320, i / 2 · 480) within 0.5; e.g. a translation of
			// 160 plus −10485760 / 65536 = −160 gives 0.
			assertEquals(i % 2 * 320, (Float)move[1] + corners.get(i * (Integer)vertex[1]) / 65536f, 0.5);
			assertEquals(i / 2 * 480, (Float)move[2] + corners.get(i * (Integer)vertex[1] + 1) / 65536f, 0.5);
		}
		boolean isColorArrayOff = false;
		for(Object[] call : m_calls.subList(color, m_calls.size())) {
			// The client color array has to be turned off at some point after the blackout's
			// colors were set.
			isColorArrayOff |= call[0].equals("glDisableClientState") && call[1].equals(GL10.GL_COLOR_ARRAY);
		}
		assertTrue(isColorArrayOff);
	}
}
