/*
 * Robolectric tests that knives are kept in SKKnife.dat in the game's files directory, one
 * 256-character ID per line. They cover knives added through RalveDexActivity.addKnife and present
 * knives that arrive when SekaiKurohigeActivity opens. setUp clears the static s_manager so that
 * SKKnifeManager.manager builds a new manager, and file() reads the lines back for checks.
 */
package jp.obreto.kurohige.sekai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.obreto.kurohige.dodge.Host;
import jp.obreto.kurohige.dodge.KurohigeDodge;

import org.RalveDex.lib.RalveDexActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SKKnifeManagerTest {
	private KurohigeDodge m_game;

	@Before
	public void setUp() throws Exception {
		Host.server();
		ReflectionHelpers.setStaticField(SKKnifeManager.class, "s_manager", null);
		m_game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
	}

	private List<String> file() {
		try {
			// A missing file gives an empty list through the catch. String.split drops trailing
			// empty strings, so "a\nb\n" gives two lines.
			return Arrays.asList(new String(Files.readAllBytes(new File(m_game.getFilesDir(), "SKKnife.dat").toPath()), "UTF-8").split("\n"));
		} catch(Exception e) {
			return Arrays.asList();
		}
	}

	@Test
	public void addKnifeFromTheGameIsWrittenAndReadBackByANewProcess() throws Exception {
		int before = file().size();
		RalveDexActivity.addKnife(3);
		// Passes only once the file holds exactly three more lines than before addKnife(3).
		assertTrue(Host.loopUntil(() -> file().size() == before + 3, null));
		List<String> written = file();
		assertEquals(3, written.stream().skip(before).distinct().filter(id -> id.length() == 256).count());
		// a new process: the manager reads the file again
		ReflectionHelpers.setStaticField(SKKnifeManager.class, "s_manager", null);
		SKKnifeManager manager = SKKnifeManager.manager(m_game);
		// The manager's current knife is the file's first line.
		assertEquals(written.get(0), manager.knife().m_strKnifeID);
		manager.removeKnife(manager.knife());
		manager.write(m_game);
		// After write, the file is the earlier list without its first line, in the same order.
		assertEquals(written.subList(1, written.size()), file());
	}

	@Test
	public void presentKnivesAreAddedWhenSekaiOpens() throws Exception {
		String key = (String)SKAPI.regist().get(SKAPI.KEY_KEY);
		// The stored key redeems the invite code of a second registration.
		SKAPI.invite((String)SKAPI.regist().get(SKAPI.KEY_INVITECODE), key);
		m_game.getSharedPreferences("SKPreference", 0).edit().putString(SKAPI.KEY_KEY, key).putBoolean("PrivacyAgree", true).commit();
		Robolectric.buildActivity(SekaiKurohigeActivity.class).setup();
		// One present knife is expected in a file that starts missing.
		assertTrue(Host.loopUntil(() -> file().size() == 1, null));
		assertEquals(256, file().get(0).length());
	}
}
