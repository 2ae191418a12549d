package jp.obreto.kurohige.sekai;

/**
 * Something drawn on the barrel screen that a tap can hit: its type, its id (the hole number for a
 * knife), its rectangle in view pixels and the scroll position it was drawn at.
 */
public class SKGLView
{
	public final static int TYPE_KUROHIGE	= 0;
	public final static int TYPE_KING		= 1;
	public final static int TYPE_KNIFE		= 2;
	public final static int TYPE_PEOPLE		= 3;

	public int type;
	public int id;
	public int x;
	public int y;
	public int width;
	public int height;
	public int nowx;
	public int nowy;
}
