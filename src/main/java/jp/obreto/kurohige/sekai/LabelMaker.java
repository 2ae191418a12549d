package jp.obreto.kurohige.sekai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Text labels in one GL texture. Between beginAdding and endAdding each label is drawn into a
 * bitmap of its own size and uploaded at the next free place of the texture, row by row. Between
 * beginDrawing and endDrawing a label is drawn at window pixels with the draw_texture extension.
 */
public class LabelMaker
{
	private boolean m_isFullColor;
	private int m_nWidth;
	private int m_nHeight;
	private int m_tex = 0;
	// 次のラベルを置く位置と、今の行の高さ
	private int m_u;
	private int m_v;
	private int m_nLineHeight;
	private ArrayList<int[]> m_arrCrop = new ArrayList<int[]>();

	/**
	 * fullColor keeps the paint's colors (RGBA), else only the alpha is kept. width and height are
	 * the texture's size.
	 */
	public LabelMaker(boolean fullColor, int width, int height)
	{
		m_isFullColor = fullColor;
		m_nWidth = width;
		m_nHeight = height;
	}

	public void initialize(GL10 gl)
	{
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		m_tex = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_tex);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format(), m_nWidth, m_nHeight, 0, format(), GL10.GL_UNSIGNED_BYTE, null);
	}

	public void shutdown(GL10 gl)
	{
		if(m_tex != 0)
		{
			gl.glDeleteTextures(1, new int[] { m_tex }, 0);
			m_tex = 0;
		}
	}

	public void beginAdding(GL10 gl)
	{
		m_arrCrop.clear();
		m_u = 0;
		m_v = 0;
		m_nLineHeight = 0;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_tex);
	}

	public int add(GL10 gl, String text, Paint textPaint)
	{
		return add(gl, null, text, textPaint, 0, 0, false);
	}

	/**
	 * The label is the text's size, at least minWidth x minHeight and at most as wide as the
	 * texture. isCenter centers the text in a wider label (an official comment as wide as the
	 * screen), else it starts at the left. Returns the label's id for draw.
	 */
	public int add(GL10 gl, Drawable background, String text, Paint textPaint, int minWidth, int minHeight, boolean isCenter)
	{
		int ascent = (int)Math.ceil(-textPaint.ascent());
		int descent = (int)Math.ceil(textPaint.descent());
		int textWidth = (int)Math.ceil(textPaint.measureText(text));
		int width = Math.min(Math.max(Math.max(minWidth, textWidth), 1), m_nWidth);
		int height = Math.max(minHeight, ascent + descent);

		// 今の行に入らなければ次の行へ
		if(m_nWidth < m_u + width)
		{
			m_u = 0;
			m_v += m_nLineHeight;
			m_nLineHeight = 0;
		}
		if(m_nHeight < m_v + height)
		{
			throw new IllegalArgumentException("Out of texture space.");
		}

		Bitmap bmp = Bitmap.createBitmap(width, height, m_isFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
		Canvas cv = new Canvas(bmp);
		if(background != null)
		{
			background.setBounds(0, 0, width, height);
			background.draw(cv);
		}
		cv.drawText(text, isCenter ? (width - textWidth) / 2 : 0, (height - ascent - descent) / 2 + ascent, textPaint);
		ByteBuffer pixels = ByteBuffer.allocateDirect(bmp.getByteCount());
		bmp.copyPixelsToBuffer(pixels);
		pixels.position(0);
		bmp.recycle();
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, m_u, m_v, width, height, format(), GL10.GL_UNSIGNED_BYTE, pixels);

		// 描画時の切り出し（上下反転）
		m_arrCrop.add(new int[] { m_u, m_v + height, width, -height });
		m_u += width;
		m_nLineHeight = Math.max(m_nLineHeight, height);
		return m_arrCrop.size() - 1;
	}

	public void endAdding(GL10 gl)
	{
		// 各ラベルは追加した時に転送済み
	}

	public int getWidth(int labelID)
	{
		return m_arrCrop.get(labelID)[2];
	}

	/**
	 * The view size sets the projection while the labels are drawn; draw itself places them at
	 * window pixels.
	 */
	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight)
	{
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_tex);
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}

	public void draw(GL10 gl, float x, float y, int labelID)
	{
		int[] crop = m_arrCrop.get(labelID);
		((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		((GL11Ext)gl).glDrawTexiOES((int)x, (int)y, 0, crop[2], -crop[3]);
	}

	public void endDrawing(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	private int format()
	{
		return m_isFullColor ? GL10.GL_RGBA : GL10.GL_ALPHA;
	}
}
