/*
 * A single callback that receives the SKGLView whose animation ended.
 */
package jp.obreto.kurohige.sekai;

public interface SKGLAnimationEndInterface
{
	public void didEndAnimation(SKGLView v);
}
