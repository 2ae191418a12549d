package stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the game's server and the ad-type server, which cannot be had here: a small HTTP/1.1
 * server on the loopback address with its state in memory. It answers every call of SKAPI and the
 * x-ad2 lookup of RalveDexAdManager in the form those clients parse. Header names go out in lower
 * case, because the clients compare them case-sensitively (the JDK's HttpServer capitalizes them).
 *
 * One barrel at a time: its holes are a multiple of 400 and one hidden hole is the hit. A hit makes
 * the stabbing player the champion and starts the next barrel.
 *
 * Run: java -cp target/classes stub.SekaiServer [port [rows]]
 */
public class SekaiServer implements Runnable {
	public static final int KNIFE_LENGTH = 256;

	private final ServerSocket m_socket;
	private final Thread m_thread;
	private final Random m_random = new Random();
	private final int m_nRows;
	private final Map<String, User> m_users = new HashMap<String, User>();
	private final Set<String> m_usedKnives = new HashSet<String>();
	private final List<Champ> m_champs = new ArrayList<Champ>();
	private Barrel m_barrel;
	/** The ad network the ad lookup answers; null answers none. */
	public volatile String m_strAd = "admob";
	public volatile int m_nNextWait = 10;

	static class User {
		String key, inviteCode, name = "", iconUrl = "", linkUrl = "";
		boolean isInvited;
		List<String> presents = new ArrayList<String>();
	}

	static class Champ {
		User user;
		int taru, hole, ome;
		String comment = "";
		byte[] head;
	}

	static class Barrel {
		int id, hit;
		long created;
		String[] stabber;
		String[] comment;
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. Each barrel has rows * 400 holes. */
	public SekaiServer(int port, int rows) throws Exception {
		m_socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		m_nRows = rows;
		newBarrel(1);
		m_thread = new Thread(this, "SekaiServer");
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public static void main(String[] args) throws Exception {
		SekaiServer server = new SekaiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 2);
		System.out.println("SekaiServer on " + server.url());
		Thread.currentThread().join();
	}

	public String url() {
		return "http://127.0.0.1:" + m_socket.getLocalPort();
	}

	public synchronized int taruID() {
		return m_barrel.id;
	}

	public synchronized int hitHole() {
		return m_barrel.hit;
	}

	/** Hides the current barrel's hit in another hole, as a run or test chooses. */
	public synchronized void setHitHole(int hole) {
		m_barrel.hit = hole;
	}

	/** Stops listening; the port is free when this returns. */
	public void close() throws Exception {
		m_socket.close();
		m_thread.join();
	}

	public void run() {
		while(!m_socket.isClosed()) {
			try {
				final Socket s = m_socket.accept();
				Thread t = new Thread(new Runnable() { public void run() { serve(s); } });
				t.setDaemon(true);
				t.start();
			} catch(Exception e) {
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for(String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			String length = headers.get("content-length");
			byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
			Answer answer = new Answer();
			try {
				synchronized(this) {
					handle(request[1], headers, body, answer);
				}
			} catch(NumberFormatException e) {
				answer.status = 400;
			}
			OutputStream out = s.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\n");
			for(Map.Entry<String, String> e : answer.headers.entrySet()) {
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			}
			head.append("content-type: ").append(answer.type).append("\r\ncontent-length: ").append(answer.body.length).append("\r\nconnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(answer.body);
			out.flush();
			s.close();
		} catch(Exception e) {
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for(int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if(c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	static class Answer {
		int status = 200;
		Map<String, String> headers = new LinkedHashMap<String, String>();
		String type = "text/plain; charset=UTF-8";
		byte[] body = new byte[0];

		void text(String s) {
			body = s.getBytes(StandardCharsets.UTF_8);
		}
	}

	private void handle(String path, Map<String, String> h, byte[] body, Answer a) {
		String host = "http://" + h.get("host");
		User user = m_users.get(h.get("x-key"));
		Barrel b = m_barrel;
		if(path.equals("/regist")) {
			User u = new User();
			u.key = randomString(32, "0123456789abcdef");
			u.inviteCode = randomString(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
			m_users.put(u.key, u);
			a.headers.put("x-result", "1");
			a.headers.put("x-key", u.key);
			a.headers.put("x-invitecode", u.inviteCode);
		} else if(path.equals("/status") || path.equals("/get")) {
			a.headers.put("x-taru", "" + b.id);
			a.headers.put("x-holes", "" + b.stabber.length);
			a.headers.put("x-holesremain", "" + remain(b));
			a.headers.put("x-hitcount", "" + m_champs.size());
			if(path.equals("/status")) {
				Champ king = king();
				String message = king == null ? "Barrel No." + b.id + "\n" + b.stabber.length + " holes" : king.user.name + "\n" + king.comment;
				a.headers.put("x-headimg", host + "/head/" + (king == null ? 0 : king.taru));
				a.headers.put("x-champlinkurl", king == null ? "" : king.user.linkUrl);
				a.headers.put("x-tarucreated", "" + b.created);
				a.headers.put("x-message", message.replace('\n', ' '));
				a.text(message);
			} else {
				a.headers.put("x-nextwait", "" + m_nNextWait);
				StringBuilder lines = new StringBuilder();
				for(int i = 0; i < b.stabber.length; i++) {
					lines.append(i).append('\t').append(b.stabber[i] != null ? 1 : 0).append('\t').append(b.comment[i] != null ? 1 : 0).append('\n');
				}
				a.text(lines.toString());
			}
		} else if(path.equals("/stab")) {
			stab(b, Integer.parseInt(h.get("x-taru")), Integer.parseInt(h.get("x-no")), h.get("x-knife"), user, a);
		} else if(path.equals("/cmt_set")) {
			int no = Integer.parseInt(h.get("x-no"));
			Champ king = king();
			String comment = new String(body, StandardCharsets.UTF_8);
			boolean isOk = user != null;
			if(isOk && king != null && king.user == user && king.hole == no) {
				// The newest champion's comment on the winning hole: the next barrel's message.
				king.comment = comment;
			} else if(isOk && 0 <= no && no < b.stabber.length && user.key.equals(b.stabber[no])) {
				b.comment[no] = comment;
			} else {
				isOk = false;
			}
			a.headers.put("x-result", isOk ? "1" : "0");
		} else if(path.equals("/cmt_get")) {
			int no = Integer.parseInt(h.get("x-no"));
			if(0 <= no && no < b.comment.length && b.comment[no] != null) {
				User author = m_users.get(b.stabber[no]);
				a.headers.put("x-name", author == null ? "" : author.name);
				a.headers.put("x-iconurl", author == null ? "" : author.iconUrl);
				a.headers.put("x-linkurl", author == null ? "" : author.linkUrl);
				a.text(b.comment[no]);
			} else {
				a.status = 404;
			}
		} else if(path.equals("/reset")) {
			Champ king = king();
			boolean isKing = user != null && king != null && king.user == user && body.length > 0;
			if(isKing) {
				king.head = body;
			}
			a.headers.put("x-result", isKing ? "1" : "0");
		} else if(path.startsWith("/head/")) {
			Champ champ = champ(Integer.parseInt(path.substring(6).split("\\?")[0]));
			if(champ != null && champ.head != null) {
				a.type = "image/jpeg";
				a.body = champ.head;
			} else {
				a.status = 404;
			}
		} else if(path.equals("/client_set")) {
			if(user != null) {
				if(h.containsKey("x-name")) user.name = h.get("x-name");
				if(h.containsKey("x-iconurl")) user.iconUrl = h.get("x-iconurl");
				if(h.containsKey("x-linkurl")) user.linkUrl = h.get("x-linkurl");
			}
			a.headers.put("x-result", user != null ? "1" : "0");
		} else if(path.equals("/champ_get")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<champs>\n");
			for(int i = m_champs.size() - 1; i >= 0; i--) {
				Champ c = m_champs.get(i);
				xml.append("<champ Name=\"").append(xml(c.user.name)).append("\" IconURL=\"").append(xml(c.user.iconUrl))
					.append("\" LinkURL=\"").append(xml(c.user.linkUrl)).append("\" TaruID=\"").append(c.taru)
					.append("\" Comment=\"").append(xml(c.comment)).append("\"/>\n");
			}
			a.type = "text/xml; charset=UTF-8";
			a.text(xml.append("</champs>\n").toString());
		} else if(path.equals("/official_cmt_get")) {
			StringBuilder lines = new StringBuilder("0\tBarrel No." + b.id + ": " + remain(b) + " of " + b.stabber.length + " holes left\n");
			for(int i = m_champs.size() - 1; i >= 0; i--) {
				Champ c = m_champs.get(i);
				lines.append(m_champs.size() - i).append("\tBarrel No.").append(c.taru).append(" was won by ").append(c.user.name).append('\n');
			}
			a.text(lines.toString());
		} else if(path.equals("/ome_set") || path.equals("/ome_get")) {
			Champ champ = champ(Integer.parseInt(h.get("x-taru")));
			Champ king = king();
			String result = champ == null ? "0" : "1";
			if(path.equals("/ome_set") && champ != null) {
				// Only the newest champion can still be blessed.
				if(champ != king) {
					result = "-3";
				} else if(user == null) {
					result = "0";
				} else {
					champ.ome += Integer.parseInt(h.get("x-ome"));
				}
			} else if(champ != null) {
				a.headers.put("x-ome", "" + champ.ome);
			}
			a.headers.put("x-result", result);
		} else if(path.equals("/invite")) {
			User inviter = null;
			for(User u : m_users.values()) {
				if(u.inviteCode.equals(h.get("x-invitecode")) && u != user) inviter = u;
			}
			String result = "1";
			if(user == null) {
				result = "-1";
			} else if(inviter == null) {
				result = "-2";
			} else if(user.isInvited) {
				result = "-3";
			} else {
				// Both players get a present knife.
				user.isInvited = true;
				user.presents.add(randomString(KNIFE_LENGTH, "0123456789abcdef"));
				inviter.presents.add(randomString(KNIFE_LENGTH, "0123456789abcdef"));
			}
			a.headers.put("x-result", result);
		} else if(path.equals("/checkpresent")) {
			if(user != null) {
				a.text(user.presents.isEmpty() ? "" : String.join("\n", user.presents) + "\n");
				user.presents.clear();
			}
		} else if(path.equals("/withdraw")) {
			a.headers.put("x-result", m_users.remove(h.get("x-key")) != null ? "1" : "0");
		} else if(path.equals("/ad")) {
			if(m_strAd != null) {
				a.headers.put("x-ad", m_strAd);
				a.headers.put("x-ad2", m_strAd);
			}
		} else {
			a.status = 404;
		}
	}

	private void stab(Barrel b, int taru, int no, String knife, User user, Answer a) {
		String result;
		int near = 0;
		boolean isPuchi = false;
		if(taru != b.id || no < 0 || b.stabber.length <= no) {
			result = "-3";
		} else if(knife == null || knife.length() == 0 || m_usedKnives.contains(knife)) {
			result = "-2";
		} else if(b.stabber[no] != null) {
			result = "-1";
		} else {
			m_usedKnives.add(knife);
			String key = user == null ? "" : user.key;
			if(no == b.hit) {
				result = "1";
				Champ champ = new Champ();
				champ.user = user == null ? new User() : user;
				champ.taru = b.id;
				champ.hole = no;
				m_champs.add(champ);
				newBarrel(b.id + 1);
			} else {
				result = "0";
				// Distance on the barrel: 100 holes a row.
				near = Math.max(Math.abs(no / 100 - b.hit / 100), Math.abs(no % 100 - b.hit % 100));
				// Right beside the hit the pirate pushes the knife back out: the hole stays open.
				isPuchi = near == 1;
				if(!isPuchi) {
					b.stabber[no] = key;
				}
			}
		}
		a.headers.put("x-result", result);
		a.headers.put("x-near", "" + near);
		a.headers.put("x-puchi", isPuchi ? "1" : "0");
	}

	private void newBarrel(int id) {
		Barrel b = new Barrel();
		b.id = id;
		b.stabber = new String[m_nRows * 400];
		b.comment = new String[b.stabber.length];
		b.hit = m_random.nextInt(b.stabber.length);
		b.created = System.currentTimeMillis() / 1000;
		m_barrel = b;
	}

	private static int remain(Barrel b) {
		int n = 0;
		for(String s : b.stabber) {
			if(s == null) n++;
		}
		return n;
	}

	/** The newest champion, null before the first hit. */
	private Champ king() {
		return m_champs.isEmpty() ? null : m_champs.get(m_champs.size() - 1);
	}

	private Champ champ(int taru) {
		for(Champ c : m_champs) {
			if(c.taru == taru) return c;
		}
		return null;
	}

	private String randomString(int length, String chars) {
		StringBuilder s = new StringBuilder();
		while(s.length() < length) {
			s.append(chars.charAt(m_random.nextInt(chars.length())));
		}
		return s.toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
