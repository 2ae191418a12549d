package jp.obreto.kurohige.sekai;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a number: the ten digits are rendered once into a LabelMaker with the given paint, and a
 * value is drawn digit by digit.
 */
public class NumericSprite
{
	private LabelMaker m_labelMaker = null;
	private String m_strValue = "";

	public void initialize(GL10 gl, Paint paint)
	{
		m_labelMaker = new LabelMaker(true, 512, 128);
		m_labelMaker.initialize(gl);
		m_labelMaker.beginAdding(gl);
		// ラベルIDは数字そのもの
		for(int i = 0; i < 10; i++)
		{
			m_labelMaker.add(gl, "" + i, paint);
		}
		m_labelMaker.endAdding(gl);
	}

	public void shutdown(GL10 gl)
	{
		if(m_labelMaker != null)
		{
			m_labelMaker.shutdown(gl);
			m_labelMaker = null;
		}
	}

	public void setValue(int value)
	{
		m_strValue = "" + value;
	}

	/**
	 * Pads with zeros to digits, so 5 with 2 digits draws "05".
	 */
	public void setValue(int value, int digits)
	{
		setValue(value);
		while(m_strValue.length() < digits)
		{
			m_strValue = "0" + m_strValue;
		}
	}

	public void draw(GL10 gl, float x, float y, float viewWidth, float viewHeight)
	{
		m_labelMaker.beginDrawing(gl, viewWidth, viewHeight);
		for(int i = 0; i < m_strValue.length(); i++)
		{
			int labelID = m_strValue.charAt(i) - '0';
			m_labelMaker.draw(gl, x, y, labelID);
			x += m_labelMaker.getWidth(labelID);
		}
		m_labelMaker.endDrawing(gl);
	}
}
