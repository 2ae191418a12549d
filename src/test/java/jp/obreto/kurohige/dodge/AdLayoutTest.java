package jp.obreto.kurohige.dodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.RelativeLayout;

import org.RalveDex.lib.RalveDexAdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RalveDexAdManager.getLayoutParams: the tens digit of the alignment picks top or bottom, the ones
 * digit left (0 or 1), right (2) or center (3); the banner area is fitted to a 320-wide design.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	private static final int[] ALIGNS = { 0, 1, 2, 3, 10, 11, 12, 13 };

	/** The rule set for the horizontal digit, or -1 for none. */
	private static int horizontalRule(int align) {
		int x = align % 10;
		return x <= 1 ? RelativeLayout.ALIGN_PARENT_LEFT : x == 2 ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_IN_PARENT;
	}

	private static void assertRules(RelativeLayout.LayoutParams params, int align) {
		int[] rules = params.getRules();
		assertEquals(RelativeLayout.TRUE, rules[align / 10 == 0 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(0, rules[align / 10 == 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[horizontalRule(align)]);
	}

	@Test
	public void portraitCentersTheDesignVertically() {
		RuntimeEnvironment.setQualifiers("w360dp-h720dp-port-mdpi");
		KurohigeDodge game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
		// banner ads: scale 360/320, dy = (720 - 480 * 1.125) / 2 = 90; the icon ad is 1.1 times larger: dy 62
		int[][] types = { { 1, 90 }, { 3, 90 }, { 2, 62 } };
		for(int[] type : types) {
			for(int align : ALIGNS) {
				RelativeLayout.LayoutParams params = RalveDexAdManager.getLayoutParams(game, align, type[0]);
				assertRules(params, align);
				assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, params.width);
				assertEquals(align / 10 == 0 ? type[1] : 0, params.topMargin);
				assertEquals(align / 10 == 0 ? 0 : type[1], params.bottomMargin);
				assertEquals(0, params.leftMargin + params.rightMargin);
			}
		}
		assertNull(RalveDexAdManager.getLayoutParams(game, 13, 0));
	}

	@Test
	public void landscapeCentersTheDesignHorizontally() {
		RuntimeEnvironment.setQualifiers("w720dp-h360dp-land-mdpi");
		KurohigeDodge game = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
		// width 320 * scale, dx = (720 - 480 * scale) / 2 on the left or right side only
		int[][] types = { { 1, 360, 90 }, { 3, 360, 90 }, { 2, 396, 62 } };
		for(int[] type : types) {
			for(int align : ALIGNS) {
				RelativeLayout.LayoutParams params = RalveDexAdManager.getLayoutParams(game, align, type[0]);
				assertRules(params, align);
				assertEquals(type[1], params.width);
				assertEquals(align % 10 <= 1 ? type[2] : 0, params.leftMargin);
				assertEquals(align % 10 == 2 ? type[2] : 0, params.rightMargin);
				assertEquals(0, params.topMargin + params.bottomMargin);
			}
		}
		assertNull(RalveDexAdManager.getLayoutParams(game, 3, 4));
	}
}
