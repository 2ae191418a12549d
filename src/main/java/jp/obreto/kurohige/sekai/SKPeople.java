package jp.obreto.kurohige.sekai;

import android.graphics.Bitmap;

/**
 * A champion shown above the barrel: the icon loaded from iconUrl becomes bmp, then the texture tex.
 * A tap opens linkUrl.
 */
public class SKPeople extends SKGLView
{
	public String iconUrl;
	public String linkUrl;
	public Bitmap bmp = null;
	public boolean isTex = false;
	public int tex = 0;
}
