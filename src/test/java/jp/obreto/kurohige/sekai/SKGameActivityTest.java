/*
 * Drives SekaiKurohigeActivity under Robolectric against the SekaiServer from Host, calling its
 * SKGameGLSurfaceView's renderer callbacks by hand with a GL10 from StubGL.create() so frames are
 * drawn on the test thread. show() opens the screen, waits for the view, creates the surface and
 * scrolls to the top rows; the touch, hole and frame helpers need the m_sekai and m_view it sets.
 * Each test prepares the server with SKAPI calls and m_server's fields, then advances the screen
 * by idling the main looper and drawing frames until an expected field, dialog or view appears.
 * Sounds, dialogs, menu clicks and started intents are read back through Robolectric shadows.
 */
package jp.obreto.kurohige.sekai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.adlantis.android.AdlantisView;
import jp.obreto.kurohige.dodge.Host;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stub.SekaiServer;
import stub.StubGL;

/**
 * The Sekai screen opened from the game, against the server stand-in, with the GL stand-in drawing
 * its frames as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class SKGameActivityTest {
	private SekaiServer m_server;
	/**
	 * One GL10 serves every renderer callback of m_view.
	 */
	private GL10 m_gl = StubGL.create();
	private SekaiKurohigeActivity m_sekai;
	/**
	 * Set by show(); the blessing test replaces it when the activity builds a new view for the
	 * next barrel.
	 */
	private SKGameGLSurfaceView m_view;

	@Before
	public void setUp() throws Exception {
		m_server = Host.server();
		// Polling every 10 seconds is what the tests idle the looper for when waiting for hole
		// updates.
		m_server.m_nNextWait = 10;
		// Clearing the singleton gives each test's activity a new SKKnifeManager, so knives added
		// in one test are not seen by the next.
		ReflectionHelpers.setStaticField(SKKnifeManager.class, "s_manager", null);
		// Every media source is given 1000 ms of media info, so MediaPlayer sources the activity
		// loads can be prepared and played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Opens Sekai, agrees, waits for the barrel and draws its first frame. */
	private void show() throws Exception {
		m_sekai = Host.open(true);
		// The view is only added once the barrel has loaded, so the looper runs until it appears.
		assertTrue(Host.loopUntil(() -> !Host.find(m_sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class).isEmpty(), null));
		m_view = Host.find(m_sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class).get(0);
		// The surface must be created and sized, to the view's own layout size, before the first
		// onDrawFrame.
		m_view.onSurfaceCreated(m_gl, null);
		m_view.onSurfaceChanged(m_gl, m_view.getWidth(), m_view.getHeight());
		m_view.onDrawFrame(m_gl);
		// the barrel opens at its top: drag up to bring the top rows of holes on screen
		drag(-200);
	}

	private void drag(int dy) {
		// The finger goes down at (160, 300) and moves by dy; drag(-200) moves it up to y 100.
		Host.touch(m_view, MotionEvent.ACTION_DOWN, 160, 300);
		Host.touch(m_view, MotionEvent.ACTION_MOVE, 160, 300 + dy);
		Host.touch(m_view, MotionEvent.ACTION_UP, 160, 300 + dy);
		// A frame after the gesture draws the new scroll position, so onScreen reports points at
		// that position.
		m_view.onDrawFrame(m_gl);
	}

	private void frame() {
		m_view.onDrawFrame(m_gl);
	}

	private Map<Integer, Point> onScreen(int type) {
		// For TYPE_KNIFE the keys are hole numbers, as freeHoleOnScreen and tapHole read them.
		return Host.onScreen(m_view, type);
	}

	/** Whether a stab here misses without being pushed out: neither the hit nor beside it. */
	private boolean isFarFromHit(int no) {
		// Same grid distance as in SKAPITest: for hit 250, hole 351 is at max(1, 1) = 1 and counts
		// as near.
		int hit = m_server.hitHole();
		return Math.max(Math.abs(no / 100 - hit / 100), Math.abs(no % 100 - hit % 100)) > 1;
	}

	private int farFromHit(int from) {
		while(!isFarFromHit(from)) from++;
		return from;
	}

	/** A hole on screen that is not stabbed, far from the hit. */
	private int freeHoleOnScreen() {
		// Holes are tried in the order Host.onScreen's map gives them.
		for(int no : onScreen(SKGLView.TYPE_KNIFE).keySet()) {
			if(!m_sekai.m_holes[no].isStabbed && isFarFromHit(no)) return no;
		}
		throw new AssertionError("no free hole on screen");
	}

	private void tapHole(int no) {
		// A hole not on screen has no point, and p is then null.
		Point p = onScreen(SKGLView.TYPE_KNIFE).get(no);
		Host.tap(m_view, p.x, p.y);
	}

	private int knives() {
		int n = 0;
		try {
			// One line per knife in SKKnife.dat; if the file cannot be read the count is 0.
			n = new String(java.nio.file.Files.readAllBytes(new java.io.File(m_sekai.getFilesDir(), "SKKnife.dat").toPath())).split("\n").length;
		} catch(java.io.IOException e) {
		}
		return n;
	}

	private String latestMessage() throws Exception {
		// Resetting after reading means the next call waits for a newer dialog instead of
		// returning this one again.
		assertTrue(Host.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	private static String string(int id) {
		return Host.app().getString(id);
	}

	private boolean isBackInPlay() {
		// The view is back in play when the touch state is back to up and touch is enabled again.
		return m_view.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_UP && m_view.getTouchEnabled();
	}

	private String newKey(String name, String link) {
		String key = (String)SKAPI.regist().get(SKAPI.KEY_KEY);
		SKAPI.setClient(name, "http://icon.example/" + name + ".png", link, key);
		return key;
	}

	@Test
	public void opensRegistersAndShowsTheBarrel() throws Exception {
		// a champion, and a commented knife of another player on the barrel
		String other = newKey("Champ", "http://link.example/champ");
		// Another player wins the current barrel before the screen opens, making that player a
		// champion and opening the screen on the next barrel, where the later stabs go.
		SKAPI.stab(m_server.taruID(), m_server.hitHole(), new SKKnife("open-hit-" + other), other);
		int stabbed = farFromHit(0);
		SKAPI.stab(m_server.taruID(), stabbed, new SKKnife("open-" + other), other);
		// The status is read after the stabs so the remaining count and comment match what the
		// screen loads.
		Map<String, Object> status = SKAPI.status();
		show();

		assertNotNull(m_sekai.getSharedPreferences("SKPreference", 0).getString(SKAPI.KEY_KEY, null));
		assertEquals(8, m_sekai.getSharedPreferences("SKPreference", 0).getString(SKAPI.KEY_INVITECODE, "").length());
		assertTrue(m_sekai.getSharedPreferences("SKPreference", 0).getBoolean("PrivacyAgree", false));
		assertEquals(m_server.taruID(), (int)ReflectionHelpers.getField(m_view, "m_taruID"));
		assertEquals(800, m_sekai.m_holes.length);
		assertEquals(800, (int)ReflectionHelpers.getField(m_view, "m_numberOfHole"));
		assertEquals(Integer.parseInt((String)status.get(SKAPI.KEY_HOLESREMAIN)), (int)ReflectionHelpers.getField(m_view, "m_numberOfRemainHole"));
		assertEquals(status.get(SKAPI.KEY_COMMENT), ReflectionHelpers.getField(m_view, "m_TaruMessage"));
		assertTrue(m_sekai.m_holes[stabbed].isStabbed);
		// champions and official comments follow the barrel
		assertTrue(Host.loopUntil(() -> ReflectionHelpers.getField(m_view, "m_arrPeople") != null, this::frame));
		ArrayList<SKPeople> people = ReflectionHelpers.getField(m_view, "m_arrPeople");
		assertEquals("http://link.example/champ", people.get(0).linkUrl);
		int comments = ((ArrayList<?>)SKAPI.getOfficialComment().get(SKAPI.KEY_DATA)).size();
		assertEquals(comments, ((ArrayList<?>)ReflectionHelpers.getField(m_view, "m_arrTexComment")).size());
		assertEquals(0, (int)ReflectionHelpers.getField(m_view, "m_numberOfHour"));
		// holes are polled every x-nextwait seconds
		int later = farFromHit(stabbed + 1);
		SKAPI.stab(m_server.taruID(), later, new SKKnife("open-2-" + other), other);
		// Ten seconds matches the m_nNextWait set in setUp, so one poll falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(Host.loopUntil(() -> m_sekai.m_holes[later].isStabbed, this::frame));
	}

	@Test
	public void showsTheAdOfTheGivenType() {
		Intent intent = new Intent(Host.app(), SekaiKurohigeActivity.class);
		// Ad type 3 shows an AdlantisView and type 1 an AdView; each build starts a new activity
		// from the same intent with its extras changed.
		intent.putExtra("SekaiIsShowAd", true);
		intent.putExtra("SekaiAdType", 3);
		intent.putExtra("SekaiAdlantisID", "adlantis-id");
		View decor = Robolectric.buildActivity(SekaiKurohigeActivity.class, intent).setup().get().getWindow().getDecorView();
		assertEquals(1, Host.find(decor, AdlantisView.class).size());
		intent.putExtra("SekaiAdType", 1);
		assertEquals(1, Host.find(Robolectric.buildActivity(SekaiKurohigeActivity.class, intent).setup().get().getWindow().getDecorView(), AdView.class).size());
		intent.putExtra("SekaiIsShowAd", false);
		assertEquals(0, Host.find(Robolectric.buildActivity(SekaiKurohigeActivity.class, intent).setup().get().getWindow().getDecorView(), AdView.class).size());
	}

	@Test
	public void disagreeingCloses() {
		// Host.open(false) declines the privacy screen, so the activity finishes without
		// registering.
		SekaiKurohigeActivity sekai = Host.open(false);
		assertTrue(sekai.isFinishing());
		assertFalse(sekai.getSharedPreferences("SKPreference", 0).contains(SKAPI.KEY_KEY));
	}

	@Test
	public void noAnswerShowsTheNetworkErrorAndCloses() throws Exception {
		// With the server closed, the first request gets no answer.
		m_server.close();
		try {
			SekaiKurohigeActivity sekai = Host.open(true);
			assertEquals(string(R.string.message_error_network), latestMessage());
			// Dismissing the last shown dialog and idling lets its handler run, which finishes the
			// activity.
			ShadowAlertDialog.getShownDialogs().get(ShadowAlertDialog.getShownDialogs().size() - 1).dismiss();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(sekai.isFinishing());
		} finally {
			// The server is restarted even on failure, so later tests have one.
			Host.restartServer();
		}
	}

	@Test
	public void withdrawFromTheMenuClearsTheKeyAndCloses() throws Exception {
		show();
		String key = m_sekai.getSharedPreferences("SKPreference", 0).getString(SKAPI.KEY_KEY, null);
		// Menu item 0 opens SKPrivacyActivity for a result, with SekaiPrivacyType 1.
		shadowOf(m_sekai).clickMenuItem(0);
		ShadowActivity.IntentForResult withdraw = shadowOf(m_sekai).getNextStartedActivityForResult();
		assertEquals(1, withdraw.intent.getIntExtra("SekaiPrivacyType", -1));
		SKPrivacyActivity screen = Robolectric.buildActivity(SKPrivacyActivity.class, withdraw.intent).setup().get();
		// Tapping the screen's first NSImageButton brings up a confirmation; its negative button
		// is the one that goes ahead with withdrawing.
		Host.tap(Host.find(screen.getWindow().getDecorView(), NSImageButton.class).get(0), 5, 5);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.loopUntil(screen::isFinishing, null));
		assertEquals(1, shadowOf(screen).getResultCode());
		// After withdrawing, the stored key is gone and the server no longer knows it.
		assertNull(m_sekai.getSharedPreferences("SKPreference", 0).getString(SKAPI.KEY_KEY, null));
		assertEquals("0", SKAPI.setClient("Gone", null, null, key).get(SKAPI.KEY_RESULT));
		// Passing the privacy screen's result back sets KurohigeApplication.m_bWithDraw and
		// finishes the Sekai screen.
		shadowOf(m_sekai).receiveResult(withdraw.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(KurohigeApplication.m_bWithDraw);
		assertTrue(m_sekai.isFinishing());
		// The static flag is cleared so it does not carry into later tests.
		KurohigeApplication.m_bWithDraw = false;
	}

	@Test
	public void backClosesAndRecyclesTheBitmaps() throws Exception {
		show();
		// Both the down and the up back events are sent before the activity counts as finishing.
		m_sekai.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_sekai.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(m_sekai.isFinishing());
		// Driving the activity to destroy makes the view recycle its bitmaps, which the loop waits
		// for.
		Host.s_controller.pause().stop().destroy();
		assertTrue(Host.loopUntil(() -> ReflectionHelpers.getField(m_view, "m_bRecycledSpecialImage"), null));
	}

	@Test
	public void dragScrollsAndATapFindsItsObject() throws Exception {
		String other = newKey("Other", "");
		show();
		// The hole is picked at the first scroll position; its point is looked up again after the
		// scroll and a new frame.
		int stabbed = freeHoleOnScreen();
		int x = ReflectionHelpers.getField(m_view, "m_nNowX");
		int y = ReflectionHelpers.getField(m_view, "m_nNowY");
		// The finger moves by +20 on x and y, and both position fields drop by 20: the view
		// scrolls against the finger.
		Host.touch(m_view, MotionEvent.ACTION_DOWN, 100, 300);
		Host.touch(m_view, MotionEvent.ACTION_MOVE, 120, 280);
		Host.touch(m_view, MotionEvent.ACTION_UP, 120, 280);
		assertEquals(x - 20, (int)ReflectionHelpers.getField(m_view, "m_nNowX"));
		assertEquals(y - 20, (int)ReflectionHelpers.getField(m_view, "m_nNowY"));
		// no scrolling while touch is off or an animation runs
		m_view.setTouchEnabled(false);
		Host.touch(m_view, MotionEvent.ACTION_DOWN, 100, 300);
		Host.touch(m_view, MotionEvent.ACTION_MOVE, 140, 300);
		m_view.setTouchEnabled(true);
		m_view.m_nowTouchType = SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION;
		Host.touch(m_view, MotionEvent.ACTION_DOWN, 100, 300);
		Host.touch(m_view, MotionEvent.ACTION_MOVE, 140, 300);
		assertEquals(x - 20, (int)ReflectionHelpers.getField(m_view, "m_nNowX"));
		m_view.m_nowTouchType = SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_UP;
		// a stabbed knife shows pressed while held
		SKAPI.stab(m_server.taruID(), stabbed, new SKKnife("drag-" + other), other);
		// Setting the local flag directly skips waiting for a poll, and the frame that follows
		// draws the knife so it has a screen point.
		m_sekai.m_holes[stabbed].isStabbed = true;
		frame();
		Point p = onScreen(SKGLView.TYPE_KNIFE).get(stabbed);
		Host.touch(m_view, MotionEvent.ACTION_DOWN, p.x, p.y);
		// The held knife is marked pressed on down and released on up.
		assertTrue(m_sekai.m_holes[stabbed].isTouchDown);
		Host.touch(m_view, MotionEvent.ACTION_UP, p.x, p.y);
		assertFalse(m_sekai.m_holes[stabbed].isTouchDown);
	}

	@Test
	public void aMissSpendsAKnifeAndEndsBackInPlay() throws Exception {
		show();
		// Two knives are written to SKKnife.dat so that knives() can count the one spent.
		SKKnifeManager.manager(m_sekai).addKnifeWithNumber(2);
		SKKnifeManager.manager(m_sekai).write(m_sekai);
		int no = freeHoleOnScreen();
		// The hit is moved at least four rows away: holes 0 to 399 lie in rows 0 to 3 and hole 799
		// in row 7, holes 400 and up lie in rows 4 to 7 and hole 0 in row 0.
		m_server.setHitHole(no < 400 ? 799 : 0);
		tapHole(no);
		assertTrue(Host.loopUntil(() -> m_view.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION, this::frame));
		// Once the animation starts, the file holds one knife, two minus the one spent.
		assertEquals(1, knives());
		SKHole[] holes = SKAPITest.holes(800);
		SKAPI.get(holes);
		assertTrue(holes[no].isStabbed);
		// After the animation the screen returns to play and marks the hole stabbed locally.
		assertTrue(Host.loopUntil(this::isBackInPlay, this::frame));
		assertTrue(m_sekai.m_holes[no].isStabbed);
		// The sound pool's shadow records every resource played during the miss.
		SoundPool sounds = ReflectionHelpers.getStaticField(SKGameActivity.class, "s_soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sk_s_drama_knife_appear));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sk_s_drama_stab));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sk_s_drama_laughing));
	}

	@Test
	public void besideTheHitTheKnifeIsPushedOutAndTheHoleStaysOpen() throws Exception {
		show();
		SKKnifeManager.manager(m_sekai).addKnifeWithNumber(1);
		int no = freeHoleOnScreen();
		// The hit is put next to the tapped hole in the same row: no 300 gives hit 301, no 457
		// gives 456.
		m_server.setHitHole(no % 100 == 0 ? no + 1 : no - 1);
		tapHole(no);
		assertTrue(Host.loopUntil(() -> m_view.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION, this::frame));
		assertTrue(Host.loopUntil(this::isBackInPlay, this::frame));
		// A pushed-out knife leaves the hole open on the screen as well.
		assertFalse(m_sekai.m_holes[no].isStabbed);
	}

	@Test
	public void stabProblemsShowTheirMessageAndStayPlayable() throws Exception {
		show();
		int no = freeHoleOnScreen();
		SKKnifeManager manager = SKKnifeManager.manager(m_sekai);
		// no knife
		tapHole(no);
		assertEquals(string(R.string.message_get_catch_knife2), latestMessage());
		// already stabbed by someone else
		String other = newKey("Other", "");
		SKAPI.stab(m_server.taruID(), no, new SKKnife("already-" + other), other);
		// The held knife is new to the server, but the hole is already taken, so the warning shows
		// and the screen marks the hole stabbed.
		manager.addKnifeWithID("kept-" + other);
		tapHole(no);
		assertEquals(string(R.string.warning), latestMessage());
		assertTrue(m_sekai.m_holes[no].isStabbed);
		// a knife the server has seen: dropped
		int free = freeHoleOnScreen();
		// The current knife is swapped for one whose id the server has already used; the screen
		// reports it invalid and drops it.
		manager.removeKnife(manager.knife());
		manager.addKnifeWithID("already-" + other);
		tapHole(free);
		assertEquals(string(R.string.message_knife_invalid), latestMessage());
		assertNull(manager.knife());
		// the barrel ended meanwhile
		manager.addKnifeWithID("late-" + other);
		SKAPI.stab(m_server.taruID(), m_server.hitHole(), new SKKnife("hit-" + other), other);
		tapHole(free);
		assertEquals(string(R.string.message_already_rescued), latestMessage());
		// no answer: the knife is kept
		m_server.close();
		try {
			tapHole(free);
			assertEquals(string(R.string.message_error_network), latestMessage());
		} finally {
			Host.restartServer();
		}
		// Neither the ended barrel nor the network error took the knife: it is still held, and the
		// screen is back in play.
		assertEquals("late-" + other, manager.knife().m_strKnifeID);
		assertTrue(isBackInPlay());
	}

	@Test
	public void aHitRunsTheStaffRollAndCloses() throws Exception {
		show();
		SKKnifeManager.manager(m_sekai).addKnifeWithNumber(1);
		int taru = m_server.taruID();
		int no = freeHoleOnScreen();
		// The tapped hole becomes the hit, so this tap wins the barrel.
		m_server.setHitHole(no);
		tapHole(no);
		// the staff roll lies over the barrel
		NSLayout layout = Host.find(m_sekai.getWindow().getDecorView(), NSLayout.class).get(0);
		assertTrue(Host.loopUntil(() -> !Host.find(layout, LinearLayout.class).isEmpty(), this::frame));
		// The staff roll is a LinearLayout with three children inside the screen's NSLayout.
		assertEquals(3, Host.find(layout, LinearLayout.class).get(0).getChildCount());
		// The win is recorded as the newest champion entry.
		assertEquals("" + taru, ((Map<?, ?>)((List<?>)SKAPI.getChamp().get(SKAPI.KEY_DATA)).get(0)).get(SKAPI.KEY_TARUID));
		SoundPool sounds = ReflectionHelpers.getStaticField(SKGameActivity.class, "s_soundPool");
		for(int res : new int[] { R.raw.sk_s_drama_explosion, R.raw.sk_s_drama_fall, R.raw.sk_s_drama_kira, R.raw.sk_s_drama_fanfare, R.raw.sk_s_drama_clacker }) {
			assertTrue(shadowOf(sounds).wasResourcePlayed(res));
		}
		// Robolectric runs the roll's animation frames on the looper's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(m_sekai.isFinishing());
	}

	@Test
	public void anotherPlayersHitIsBlessedAndTheNextBarrelShown() throws Exception {
		// A one-second poll lets the screen notice another player's win quickly.
		m_server.m_nNextWait = 1;
		show();
		int taru = m_server.taruID();
		String other = newKey("Other", "");
		SKAPI.stab(taru, m_server.hitHole(), new SKKnife("bless-" + other), other);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The screen blesses the winner, then builds a new view for the next barrel.
		assertTrue(Host.loopUntil(() -> ReflectionHelpers.getField(m_view, "m_isBless"), this::frame));
		SKGameGLSurfaceView old = m_view;
		assertTrue(Host.loopUntil(() -> {
			List<SKGameGLSurfaceView> views = Host.find(m_sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class);
			return !views.isEmpty() && views.get(0) != old;
		}, this::frame));
		m_view = Host.find(m_sekai.getWindow().getDecorView(), SKGameGLSurfaceView.class).get(0);
		assertNotSame(old, m_view);
		// The new view shows barrel taru + 1.
		assertEquals(taru + 1, (int)ReflectionHelpers.getField(m_view, "m_taruID"));
	}

	@Test
	public void aCommentedKnifeShowsItsCommentAndChampionsOpenTheirLink() throws Exception {
		String author = newKey("Author", "http://link.example/author");
		// The author wins the current barrel, becoming king and champion; the screen then opens on
		// the next barrel.
		SKAPI.stab(m_server.taruID(), m_server.hitHole(), new SKKnife("king-" + author), author);
		show();
		int no = freeHoleOnScreen();
		SKAPI.stab(m_server.taruID(), no, new SKKnife("cmt-" + author), author);
		SKAPI.setComment("Hello barrel", no, author);
		// Ten seconds lets a poll bring in the comment flag for the stabbed hole.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(Host.loopUntil(() -> m_sekai.m_holes[no].isCommented, this::frame));
		tapHole(no);
		assertTrue(Host.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping a commented knife shows the author's name as the title and the comment as the
		// message.
		assertEquals("Author", shadowOf(dialog).getTitle().toString());
		assertEquals("Hello barrel", shadowOf(dialog).getMessage().toString());
		// the king and the champions stand on top of the barrel
		drag(200);
		Point king = onScreen(SKGLView.TYPE_KING).get(0);
		Host.tap(m_view, king.x, king.y);
		// Tapping the king starts an activity whose data is the author's link.
		assertEquals("http://link.example/author", shadowOf(m_sekai).getNextStartedActivity().getDataString());
		// The champions arrive later than the king, so frames are drawn until one is on screen.
		assertTrue(Host.loopUntil(() -> !onScreen(SKGLView.TYPE_PEOPLE).isEmpty(), this::frame));
		Point people = onScreen(SKGLView.TYPE_PEOPLE).get(0);
		Host.tap(m_view, people.x, people.y);
		assertEquals("http://link.example/author", shadowOf(m_sekai).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedImageFetchReachesItsCaller() {
		// the server has no such image
		String url = m_server.url() + "/none.png";
		GL10 gl = StubGL.create();
		List<org.junit.function.ThrowingRunnable> loads = List.of(
				() -> NSTexLoader.loadBitmapWithURL(url, 64.0f, 64.0f, 0),
				() -> NSTexLoader.loadTextureWithUrl(gl, url, 64.0f, 64.0f),
				() -> NSTexLoader.loadTextureWithUrl(gl, url, 64.0f, 64.0f, NSTexLoader.ALINE_HOL_LEFT));
		for(org.junit.function.ThrowingRunnable load : loads) {
			// Each loader throws a RuntimeException whose cause is an HttpException.
			assertTrue(assertThrows(RuntimeException.class, load).getCause() instanceof HttpException);
		}
	}

	@Test
	public void eachSoundPlaysItsRawSound() throws Exception {
		// show() runs first because the sounds are loaded with the screen.
		show();
		SKGameActivity.playSoundKnifeAppear();
		SKGameActivity.playSoundStab();
		SKGameActivity.playSoundEy();
		SKGameActivity.playSoundAh();
		SKGameActivity.playSoundLaughing();
		SKGameActivity.playSoundExplosion();
		SKGameActivity.playSoundFall();
		SKGameActivity.playSoundKira();
		SKGameActivity.playSoundFanfare();
		SKGameActivity.playSoundClaker();
		SoundPool sounds = ReflectionHelpers.getStaticField(SKGameActivity.class, "s_soundPool");
		int[] res = { R.raw.sk_s_drama_knife_appear, R.raw.sk_s_drama_stab, R.raw.sk_s_drama_ey, R.raw.sk_s_drama_ah, R.raw.sk_s_drama_laughing,
				R.raw.sk_s_drama_explosion, R.raw.sk_s_drama_fall, R.raw.sk_s_drama_kira, R.raw.sk_s_drama_fanfare, R.raw.sk_s_drama_clacker };
		for(int r : res) {
			assertTrue(shadowOf(sounds).wasResourcePlayed(r));
		}
		SKGameActivity.playMusicCheer();
		// The cheer music is a MediaPlayer and is checked for playing rather than through the
		// sound pool.
		assertTrue(((android.media.MediaPlayer)ReflectionHelpers.getStaticField(SKGameActivity.class, "s_mpCheer")).isPlaying());
	}
}
