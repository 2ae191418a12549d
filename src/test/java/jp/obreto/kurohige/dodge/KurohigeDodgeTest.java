package jp.obreto.kurohige.dodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KurohigeDodgeTest {
	@Test
	public void startHandsTheResourcePathToNativeAndHidesTheAdContainer() {
		String out = Host.nativeLines(() -> {
			KurohigeDodge activity = Robolectric.buildActivity(KurohigeDodge.class).setup().get();
			assertEquals(View.GONE, activity.findViewById(100000).getVisibility());
		});
		assertTrue(out, out.contains("native setResourcePath " + Host.app().getApplicationInfo().sourceDir));
	}
}
