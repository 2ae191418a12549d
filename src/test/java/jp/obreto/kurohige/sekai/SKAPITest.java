/*
 * Checks SKAPI's calls against the SekaiServer that Host.server() supplies, one game rule per
 * test: registering, reading the barrel, stabbing holes, champions and blessings, comments,
 * invitations, withdrawal and the ad setting. Holes are numbered 0 to 799 and read as rows of 100,
 * so a hole's row is no / 100 and its column is no % 100, and the helpers pick holes on that grid.
 * Most tests register a key with SKAPI.regist, pass it to later calls and compare the string
 * result codes that come back. The last test puts a raw socket on the server's port to answer
 * once, checking how SKAPI reads error and malformed replies.
 */
package jp.obreto.kurohige.sekai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obreto.kurohige.dodge.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.SekaiServer;

@RunWith(RobolectricTestRunner.class)
public class SKAPITest {
	private SekaiServer m_server;

	@Before
	public void setUp() throws Exception {
		// Each test reads the current barrel id and hit hole from this server and sets its fields,
		// so it is fetched again before every test.
		m_server = Host.server();
	}

	/**
	 * Each call registers a new player, which the tests use whenever an action must come from
	 * someone other than the knife owner or the winner.
	 */
	private static String regist() {
		return (String)SKAPI.regist().get(SKAPI.KEY_KEY);
	}

	/**
	 * SKAPI.get fills these holes in place; the method is package-visible so SKGameActivityTest
	 * can read the server's holes the same way.
	 */
	static SKHole[] holes(int n) {
		SKHole[] holes = new SKHole[n];
		for(int i = 0; i < n; i++) holes[i] = new SKHole();
		return holes;
	}

	private static String result(Map<String, Object> map) {
		return (String)map.get(SKAPI.KEY_RESULT);
	}

	/** A hole of the current barrel that is neither the hit nor next to it nor stabbed yet. */
	private int freeHole() {
		// Reads all 800 holes, then scans from 0 for the first unstabbed hole whose distance to
		// the hit (the larger of the row gap and the column gap) is over 1. For hit 250 (row 2,
		// column 50), hole 0 is at distance max(2, 50) = 50 and is returned unless stabbed, while
		// 149, 151 or 351 are at distance 1 and are skipped. The loop has no bound, so if no hole
		// qualifies holes[800] throws ArrayIndexOutOfBoundsException.
		SKHole[] holes = holes(800);
		SKAPI.get(holes);
		int hit = m_server.hitHole();
		for(int i = 0; ; i++) {
			if(!holes[i].isStabbed && Math.max(Math.abs(i / 100 - hit / 100), Math.abs(i % 100 - hit % 100)) > 1) return i;
		}
	}

	@Test
	public void registStatusAndGetDescribeTheBarrel() {
		Map<String, Object> regist = SKAPI.regist();
		assertEquals("1", result(regist));
		assertEquals(8, ((String)regist.get(SKAPI.KEY_INVITECODE)).length());
		String key = (String)regist.get(SKAPI.KEY_KEY);

		Map<String, Object> status = SKAPI.status();
		int taru = Integer.parseInt((String)status.get(SKAPI.KEY_TARUID));
		assertEquals("800", status.get(SKAPI.KEY_HOLES));
		assertTrue(((String)status.get(SKAPI.KEY_HEADIMAGE)).startsWith(m_server.url() + "/head/"));
		// The creation time is in seconds, hence the comparison with milliseconds divided by 1000.
		assertTrue(Long.parseLong((String)status.get(SKAPI.KEY_TARUCREATED)) <= System.currentTimeMillis() / 1000);
		assertTrue(status.containsKey(SKAPI.KEY_COMMENT) && status.containsKey(SKAPI.KEY_MESSAGE) && status.containsKey(SKAPI.KEY_CHAMPLINKURL));

		int no = freeHole();
		// A free hole is neither the hit nor beside it, so the stab is a plain miss, "0";
		// prefixing the knife id with the key keeps it from clashing with knives of other players
		// on the same server.
		assertEquals("0", result(SKAPI.stab(taru, no, new SKKnife("get-" + key), key)));
		SKHole[] holes = holes(800);
		Map<String, Object> get = SKAPI.get(holes);
		assertTrue(holes[no].isStabbed);
		assertFalse(holes[no].isCommented);
		assertEquals("" + taru, get.get(SKAPI.KEY_TARUID));
		// The remaining count must drop by exactly one from the status read before the stab.
		assertEquals(Integer.parseInt((String)status.get(SKAPI.KEY_HOLESREMAIN)) - 1, Integer.parseInt((String)get.get(SKAPI.KEY_HOLESREMAIN)));
		assertTrue(Integer.parseInt((String)get.get(SKAPI.KEY_NEXTWAIT)) > 0);
	}

	@Test
	public void stabAnswersEachCase() {
		String key = regist();
		int taru = m_server.taruID();
		int hit = m_server.hitHole();
		int no = freeHole();
		Map<String, Object> miss = SKAPI.stab(taru, no, new SKKnife("a-" + key), key);
		assertEquals("0", result(miss));
		// KEY_NEAR carries the same grid distance freeHole uses: for hit 250 and hole 0 it is
		// "50".
		assertEquals("" + Math.max(Math.abs(no / 100 - hit / 100), Math.abs(no % 100 - hit % 100)), miss.get(SKAPI.KEY_NEAR));
		assertEquals("0", miss.get(SKAPI.KEY_PUCHI));
		// The same hole again gives "-1" even with a new knife; reusing knife id "a-" on another
		// hole gives "-2"; a barrel id that is not current gives "-3".
		assertEquals("-1", result(SKAPI.stab(taru, no, new SKKnife("b-" + key), key)));
		assertEquals("-2", result(SKAPI.stab(taru, freeHole(), new SKKnife("a-" + key), key)));
		assertEquals("-3", result(SKAPI.stab(taru + 1, no, new SKKnife("c-" + key), key)));
		// right beside the hit: the knife is pushed out and the hole stays open
		int beside = hit % 100 == 0 ? hit + 1 : hit - 1;
		Map<String, Object> puchi = SKAPI.stab(taru, beside, new SKKnife("d-" + key), key);
		assertEquals("1", puchi.get(SKAPI.KEY_PUCHI));
		assertEquals("1", puchi.get(SKAPI.KEY_NEAR));
		SKHole[] holes = holes(800);
		SKAPI.get(holes);
		assertFalse(holes[beside].isStabbed);

		// The client data is set before winning so the champion entry carries this name, icon and
		// link.
		SKAPI.setClient("Winner", "http://icon.example/w.png", "http://link.example/w", key);
		assertEquals("1", result(SKAPI.stab(taru, hit, new SKKnife("e-" + key), key)));
		// Winning moves the server on to barrel taru + 1.
		assertEquals("" + (taru + 1), SKAPI.status().get(SKAPI.KEY_TARUID));
		List<?> champs = (List<?>)SKAPI.getChamp().get(SKAPI.KEY_DATA);
		Map<?, ?> champ = (Map<?, ?>)champs.get(0);
		assertEquals("Winner", champ.get(SKAPI.KEY_NAME));
		assertEquals("http://icon.example/w.png", champ.get(SKAPI.KEY_ICONURL));
		assertEquals("http://link.example/w", champ.get(SKAPI.KEY_LINKURL));
		assertEquals("" + taru, champ.get(SKAPI.KEY_TARUID));
		assertEquals("http://link.example/w", SKAPI.status().get(SKAPI.KEY_CHAMPLINKURL));
		assertTrue(((ArrayList<?>)SKAPI.getOfficialComment().get(SKAPI.KEY_DATA)).contains("Barrel No." + taru + " was won by Winner"));

		// the champion's picture and comment dress the next barrel; blessings count while it is the newest
		Bitmap portrait = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Only the winner's key may reset the next barrel with a portrait ("1"); a newly
		// registered player gets "0".
		assertEquals("1", result(SKAPI.reset(portrait, key)));
		assertEquals("0", result(SKAPI.reset(portrait, regist())));
		// A comment on the hit hole by the winner becomes the barrel's comment, read back as the
		// name, a newline and the text.
		assertEquals("1", result(SKAPI.setComment("Thanks!", hit, key)));
		assertEquals("Winner\nThanks!", SKAPI.status().get(SKAPI.KEY_COMMENT));
		// Another player blesses the won barrel with 3; the current barrel taru + 1 has no
		// blessing, so getOme answers "0".
		assertEquals("1", result(SKAPI.setOme(3, taru, regist())));
		Map<String, Object> ome = SKAPI.getOme(taru);
		assertEquals("1", result(ome));
		assertEquals("3", ome.get(SKAPI.KEY_OME));
		assertEquals("0", result(SKAPI.getOme(taru + 1)));
		// the next hit ends the blessing time of this champion
		SKAPI.stab(taru + 1, m_server.hitHole(), new SKKnife("f-" + key), key);
		// Once barrel taru + 1 is won, blessing taru is refused with "-3".
		assertEquals("-3", result(SKAPI.setOme(1, taru, regist())));
	}

	@Test
	public void headImageIsServedAfterReset() throws Exception {
		String key = regist();
		int taru = m_server.taruID();
		SKAPI.stab(taru, m_server.hitHole(), new SKKnife("head-" + key), key);
		SKAPI.reset(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), key);
		// The request asks for w=64, yet the image comes back at the uploaded 8 pixels wide.
		Bitmap head = android.graphics.BitmapFactory.decodeStream(new URL(SKAPI.status().get(SKAPI.KEY_HEADIMAGE) + "?w=64").openStream());
		assertEquals(8, head.getWidth());
	}

	@Test
	public void commentsBelongToTheKnifeOwner() {
		String key = regist();
		SKAPI.setClient("Author", "http://icon.example/a.png", "http://link.example/a", key);
		int taru = m_server.taruID();
		int no = freeHole();
		SKAPI.stab(taru, no, new SKKnife("cmt-" + key), key);
		// Another player's comment on this knife is refused, and until the owner comments
		// getComment returns null.
		assertEquals("0", result(SKAPI.setComment("not mine", no, regist())));
		assertNull(SKAPI.getComment(no, key));
		// Non-ASCII text must come back unchanged.
		assertEquals("1", result(SKAPI.setComment("こんにちは", no, key)));
		Map<String, Object> comment = SKAPI.getComment(no, key);
		assertEquals("こんにちは", comment.get(SKAPI.KEY_COMMENT));
		assertEquals("Author", comment.get(SKAPI.KEY_NAME));
		assertEquals("http://link.example/a", comment.get(SKAPI.KEY_LINKURL));
		SKHole[] holes = holes(800);
		SKAPI.get(holes);
		assertTrue(holes[no].isCommented);
	}

	@Test
	public void inviteGivesBothPlayersAPresentKnifeOnce() {
		Map<String, Object> inviter = SKAPI.regist();
		String key = regist();
		// A key the server does not know gives "-1", an unknown invite code "-2", the first valid
		// use "1" and a repeat "-3".
		assertEquals("-1", result(SKAPI.invite((String)inviter.get(SKAPI.KEY_INVITECODE), "no-such-key")));
		assertEquals("-2", result(SKAPI.invite("NOSUCHCD", key)));
		assertEquals("1", result(SKAPI.invite((String)inviter.get(SKAPI.KEY_INVITECODE), key)));
		assertEquals("-3", result(SKAPI.invite((String)inviter.get(SKAPI.KEY_INVITECODE), key)));
		List<?> presents = (List<?>)SKAPI.checkPresent(key).get(SKAPI.KEY_DATA);
		assertEquals(1, presents.size());
		// Each present is a 256-character string; the second checkPresent for the same key comes
		// back empty because the present is handed out only once.
		assertEquals(256, ((String)presents.get(0)).length());
		assertEquals(1, ((List<?>)SKAPI.checkPresent((String)inviter.get(SKAPI.KEY_KEY)).get(SKAPI.KEY_DATA)).size());
		assertTrue(((List<?>)SKAPI.checkPresent(key).get(SKAPI.KEY_DATA)).isEmpty());
	}

	@Test
	public void withdrawRemovesThePlayer() {
		String key = regist();
		// Null icon and link are accepted; once withdrawn, the key is unknown and both calls give
		// "0".
		assertEquals("1", result(SKAPI.setClient("Me", null, null, key)));
		assertEquals("1", result(SKAPI.withdraw(key)));
		assertEquals("0", result(SKAPI.setClient("Me", null, null, key)));
		assertEquals("0", result(SKAPI.withdraw(key)));
	}

	@Test
	public void adNamesTheNetwork() {
		m_server.m_strAd = "adlantis";
		assertEquals("adlantis", SKAPI.ad().get(SKAPI.KEY_AD));
		m_server.m_strAd = null;
		assertTrue(SKAPI.ad().isEmpty());
		// The field is left holding a non-null name when the test ends.
		m_server.m_strAd = "admob";
	}

	/** Lets a plain socket on the server's port give one answer to call, then starts a fresh stand-in. */
	private static void answerOnce(String response, Runnable call) throws Exception {
		SekaiServer server = Host.server();
		int port = new URL(server.url()).getPort();
		// Closing the server frees its port, so the ServerSocket can bind the same port on
		// loopback and SKAPI, still aimed at the same URL, reaches it.
		server.close();
		ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Accepts one connection, reads the request once into a 4096-byte buffer without
			// parsing it, then writes the whole reply; any exception just ends the thread.
			try(Socket s = socket.accept()) {
				s.getInputStream().read(new byte[4096]);
				OutputStream out = s.getOutputStream();
				out.write(response.getBytes("UTF-8"));
				out.flush();
			} catch(Exception e) {
			}
		});
		t.start();
		// The call must open exactly one connection; if it opens none, accept keeps waiting and
		// join does not return.
		try {
			call.run();
		} finally {
			// Joining first lets the reply be fully written before the socket closes, and
			// restartServer brings back a server for the rest of the test and for later tests.
			t.join();
			socket.close();
			Host.restartServer();
		}
	}

	private static String answer(String status, String headers, String body) {
		// Headers must each end in CRLF; answer("200 OK", "", "") yields "HTTP/1.1 200
		// OK\r\ncontent-length: 0\r\nconnection: close\r\n\r\n".
		return "HTTP/1.1 " + status + "\r\n" + headers + "content-length: " + body.getBytes().length + "\r\nconnection: close\r\n\r\n" + body;
	}

	@Test
	public void errorAnswers() throws Exception {
		// non-200: null
		assertNull(SKAPI.getComment(-1, regist()));
		// Even with an x-result header present, the 500 status makes the call return null.
		answerOnce(answer("500 Error", "x-result: 1\r\n", ""), () -> assertNull(SKAPI.withdraw("k")));
		answerOnce(answer("503 Error", "", ""), () -> assertNull(SKAPI.regist()));
		// a short tab line ends the reading: the headers and the holes before it stay
		answerOnce(answer("200 OK", "x-taru: 7\r\n", "0\t1\t1\n1\t1\n2\t1\t0\n"), () -> {
			SKHole[] holes = holes(3);
			Map<String, Object> get = SKAPI.get(holes);
			assertEquals("7", get.get(SKAPI.KEY_TARUID));
			assertTrue(holes[0].isStabbed && holes[0].isCommented);
			assertFalse(holes[2].isStabbed);
		});
		// Here the line without a tab drops the list entirely, even though "0\tfirst" came before
		// it.
		answerOnce(answer("200 OK", "", "0\tfirst\nno tab\n"), () -> assertFalse(SKAPI.getOfficialComment().containsKey(SKAPI.KEY_DATA)));
		// a missing header: regist keeps the key with a null value, the others leave it out
		answerOnce(answer("200 OK", "x-result: 1\r\n", ""), () -> {
			Map<String, Object> regist = SKAPI.regist();
			assertTrue(regist.containsKey(SKAPI.KEY_KEY));
			assertNull(regist.get(SKAPI.KEY_KEY));
		});
		// Without a near header, KEY_NEAR is left out of the map even though the result is a miss.
		answerOnce(answer("200 OK", "x-result: 0\r\n", ""), () -> assertFalse(SKAPI.stab(1, 0, new SKKnife("k"), "k").containsKey(SKAPI.KEY_NEAR)));
		// no knife: null without asking
		assertNull(SKAPI.stab(1, 0, null, "k"));
	}
}
