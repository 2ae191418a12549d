package jp.obreto.kurohige.sekai;

/**
 * One hole of the barrel, as SKAPI.get fills it and SKGameGLSurfaceView draws it.
 */
public class SKHole
{
	public boolean isStabbed = false;
	public boolean isCommented = false;
	// 刺すアニメーション中（ナイフはまだ描かない）
	public boolean isPickAnimation = false;
	// 刺さったナイフを押している
	public boolean isTouchDown = false;
	// サーバーの応答待ち
	public boolean isIndicator = false;
	public int nIndicatorX = 0;
	public float nIndicatorDeg = 0;
	// ナイフの色（0～3）
	public short color = 0;
}
