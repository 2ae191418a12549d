/*
 * Per-frame hook; SKGameActivity uses it to turn the stab indicator.
 */
package jp.obreto.kurohige.sekai;

public interface SKGameGLSurfaceViewInterface
{
	// 1フレーム描画し終わった
	public void skGameGLDidDraw();
}
