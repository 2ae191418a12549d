/*
 * Keeps a static map from an integer key to a GL texture name, so textures can be deleted by key
 * or all at once. Adding an existing key overwrites its entry.
 */
package jp.obreto.kurohige.sekai;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class NSTexManager {
	private static Map<Integer, Integer> m_texMap = new Hashtable<Integer, Integer>();
	public static final void addTex(int res, int tex) {
		m_texMap.put(res, tex);
	}
	public static final void delTex(GL10 gl, int res) {
		if(m_texMap.containsKey(res)) {
			int[] tex = new int[1];
			tex[0] = m_texMap.get(res);
			gl.glDeleteTextures(1, tex, 0);
			m_texMap.remove(res);
		}
	}
	public static final void delTexAll(GL10 gl) {
		// Copies the keys first because delTex removes entries during the loop.
		List<Integer> keys = new ArrayList<Integer>(m_texMap.keySet());
		for(Integer key : keys) {
			delTex(gl, key);
		}
	}
}
