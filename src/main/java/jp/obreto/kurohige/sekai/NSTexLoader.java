/*
 * Creates OpenGL ES 1.x textures from app resources, URLs or bitmaps, and also builds plain
 * bitmaps from URLs. Every texture path generates one name, binds it, and sets nearest
 * minification, linear magnification, edge clamping and replace mode. It then uploads level 0 and
 * returns the name, leaving that texture bound, so these calls must run where the GL context is
 * current. Sized variants either stretch the image to width×height or use ALINE flags to draw it
 * unscaled at an offset on a transparent canvas of that size. The URL variants block on an HTTP
 * GET. Temporary bitmaps are recycled, but bitmaps passed in by the caller are not.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.apache.http.HttpException;

public class NSTexLoader {
	/**
	 * Align codes: FILL (zero) stretches the image. Any other value takes one horizontal flag from
	 * the low nibble and one vertical flag from the next nibble, ORed together, and an axis
	 * without a flag falls back to offset 0.
	 */
	public static final int FILL = 0		;
	public static final int ALINE_HOL_LEFT		= 0x00000001;
	public static final int ALINE_HOL_CENTER	= 0x00000002;
	public static final int ALINE_HOL_RIGHT		= 0x00000004;
	public static final int ALINE_VAR_TOP		= 0x00000010;
	public static final int ALINE_VAR_MIDDLE	= 0x00000020;
	public static final int ALINE_VAR_BOTTOM	= 0x00000040;

	/**
	 * Uploads the resource at its decoded size and in its decoded config.
	 */
	public static int loadTexture(final GL10 gl, final Context context, final int resource_id)
	{
		// glGenTextures fills one slot; that name is what callers later bind or delete.
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		// A nearest minification filter needs no mipmaps for the texture to be complete;
		// magnification is linear.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Clamping stops edge texels from blending with the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		// Replace mode shows texel colors as they are, ignoring the current vertex color.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		// Opened as a raw stream, so the bitmap keeps the file's pixel size, unlike
		// decodeResource, which scales for screen density.
		final InputStream is = context.getResources().openRawResource(resource_id);
		
		// android標準のAPIでBitmapを読み込む
		Bitmap bmp = null;
		try
		{
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			// The stream is closed even if decoding throws; a failing close is swallowed.
			try
			{
				is.close();
			}
			catch(final IOException e)
			{
				
			}
		}
		
		// 読み込んだBitmapから、OpenGL用テクスチャを作成する
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed at once.
		bmp.recycle();

		// 作成したテクスチャを返す
		return texture_id;
	}
	/**
	 * Same as the plain loader, except the decoded image is redrawn in conf first. The bitmap
	 * config decides the format GL receives, for example RGB_565 gives a 16-bit texture.
	 */
	public static int loadTexture(final GL10 gl, final Context context, final int resource_id, Bitmap.Config conf)
	{
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		final InputStream is = context.getResources().openRawResource(resource_id);
		
		// android標準のAPIでBitmapを読み込む
		Bitmap bmp = null;
		try
		{
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(final IOException e)
			{
				
			}
		}
		// makeBitmap leaves its source alive, so the decoded original is recycled separately here.
		Bitmap bmp2 = NSCommon.makeBitmap(bmp, conf);
		bmp.recycle();
		// 読み込んだBitmapから、OpenGL用テクスチャを作成する
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		bmp2.recycle();

		// 作成したテクスチャを返す
		return texture_id;
	}
	/**
	 * When align is not FILL, places the resource unscaled on a transparent width×height canvas
	 * and uploads that canvas. FILL stretches it to width×height.
	 */
	public static int loadTexture(final GL10 gl, final Context context
			, final int resource_id, float width, float height, int align)
	{
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		// decodeResource may scale for density, so the offsets below use the decoded size, not the
		// file's size.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource_id);
		// The new ARGB_8888 canvas starts fully transparent, so any area the image does not cover
		// stays invisible.
		if(align != FILL) {
			int px = 0, py = 0;
			if((align & ALINE_HOL_LEFT) == ALINE_HOL_LEFT) {
				px = 0;
			}
			else if((align & ALINE_HOL_CENTER) == ALINE_HOL_CENTER) {
				// Centering with width 256 and a 200px image gives px 28. An image wider than the
				// canvas gets a negative offset and is cropped on both sides.
				px = (int)((width - bmp.getWidth()) / 2.0f);
			}
			else if((align & ALINE_HOL_RIGHT) == ALINE_HOL_RIGHT) {
				// Right alignment puts the image's right edge on the canvas edge: 256 - 200 = 56.
				px = (int)(width - bmp.getWidth());
			}
			// Vertical flags are tested apart from horizontal ones. CENTER|BOTTOM with a 256×256
			// canvas and a 200×100 image gives px 28 and py 156.
			if((align & ALINE_VAR_TOP) == ALINE_VAR_TOP) {
				py = 0;
			}
			else if((align & ALINE_VAR_MIDDLE) == ALINE_VAR_MIDDLE) {
				py = (int)((height - bmp.getHeight()) / 2.0f);
			}
			else if((align & ALINE_VAR_BOTTOM) == ALINE_VAR_BOTTOM) {
				py = (int)(height - bmp.getHeight());
			}
			// Width and height are truncated to int, and a size below 1 makes createBitmap throw.
			Bitmap bmp2 = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
			
	    	Canvas cv = new Canvas(bmp2);	
			cv.drawBitmap(bmp, px, py, new Paint());
			
			// 読み込んだBitmapから、OpenGL用テクスチャを作成する
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
			bmp2.recycle();
		}
		else {
			// Reached only when align is zero, so no offset applies.
			texImage2DFill(bmp, width, height);
		}
		
		// The source stays alive until here because the FILL branch also reads it.
		bmp.recycle();

		// 作成したテクスチャを返す
		return texture_id;
	}
	/**
	 * Uses the same placement as the resource version, but the image is fetched with a blocking
	 * HTTP GET. A failed fetch or a status other than 200 throws.
	 */
	public static int loadTextureWithUrl(final GL10 gl, String strUrl
			, float width, float height, int align)
	{
		// GL setup runs before the fetch, so a failed download throws after a texture name has
		// already been generated and bound.
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		// Any exception in the fetch, including the HttpException for a non-200 status, reaches
		// the caller wrapped in an unchecked RuntimeException.
		InputStream is = null;
		try {
            URL url = new URL(strUrl);
            HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
            httpconn.setAllowUserInteraction(false);
            // Same-protocol redirects are followed, and the status of the final response is the
            // one checked.
            httpconn.setInstanceFollowRedirects(true);
            httpconn.setRequestMethod("GET");
            httpconn.connect();
           int res = httpconn.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
            	is = httpconn.getInputStream();
            }
            else {
                // On this path the connection is disconnected before throwing; on success, only
                // its stream is closed later.
                httpconn.disconnect();
                throw new HttpException();
            }
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		// android標準のAPIでBitmapを読み込む
		Bitmap bmp = null;
		try
		{
			// Decoding reads straight from the network stream, so the body is downloaded here and
			// this call still blocks.
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(final IOException e)
			{
				
			}
		}
		if(align != FILL) {
			int px = 0, py = 0;
			if((align & ALINE_HOL_LEFT) == ALINE_HOL_LEFT) {
				px = 0;
			}
			else if((align & ALINE_HOL_CENTER) == ALINE_HOL_CENTER) {
				px = (int)((width - bmp.getWidth()) / 2.0f);
			}
			else if((align & ALINE_HOL_RIGHT) == ALINE_HOL_RIGHT) {
				px = (int)(width - bmp.getWidth());
			}
			if((align & ALINE_VAR_TOP) == ALINE_VAR_TOP) {
				py = 0;
			}
			else if((align & ALINE_VAR_MIDDLE) == ALINE_VAR_MIDDLE) {
				py = (int)((height - bmp.getHeight()) / 2.0f);
			}
			else if((align & ALINE_VAR_BOTTOM) == ALINE_VAR_BOTTOM) {
				py = (int)(height - bmp.getHeight());
			}
			Bitmap bmp2 = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
			
	    	Canvas cv = new Canvas(bmp2);	
			cv.drawBitmap(bmp, px, py, new Paint());
			
			// 読み込んだBitmapから、OpenGL用テクスチャを作成する
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
			bmp2.recycle();
		}
		else {
			texImage2DFill(bmp, width, height);
		}
		bmp.recycle();

		// 作成したテクスチャを返す
		return texture_id;
	}
	/**
	 * Takes no align argument and always stretches to width×height, as FILL does.
	 */
	public static int loadTextureWithUrl(final GL10 gl, String strUrl, float width, float height)
	{
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

		InputStream is = null;
		try {
            URL url = new URL(strUrl);
            HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
            httpconn.setAllowUserInteraction(false);
            httpconn.setInstanceFollowRedirects(true);
            httpconn.setRequestMethod("GET");
            httpconn.connect();
            if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            	is = httpconn.getInputStream();
            }
            else {
                httpconn.disconnect();
                throw new HttpException();
            }
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		// android標準のAPIでBitmapを読み込む
		Bitmap bmp = null;
		try
		{
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(final IOException e)
			{
				
			}
		}
		// The downloaded bitmap is needed only to make the stretched copy, so it is freed right
		// after.
		texImage2DFill(bmp, width, height);
		bmp.recycle();
		
		return texture_id;
	}
	/**
	 * Stretches bmp to width×height with a filtered matrix scale, uploads that copy and frees it;
	 * bmp itself is not recycled.
	 */
	public static int loadTextureWithBitmap(final GL10 gl, Bitmap bmp, float width, float height) {
		
		// 読み込んだBitmapから、OpenGL用テクスチャを作成する

		Matrix mx = new Matrix();
		// A 100×50 bitmap stretched to 256×256 gets scales 2.56 and 5.12.
		float resizeScaleWidth = width / bmp.getWidth();
		float resizeScaleHeight = height / bmp.getHeight();
		mx.postScale(resizeScaleWidth, resizeScaleHeight);
		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
		int texture_id = loadTextureWithBitmap(gl, bmp2);
		bmp2.recycle();
		
		return texture_id;
	}
	/**
	 * Uploads bmp at its own size and config and leaves it to the caller to recycle.
	 */
	public static int loadTextureWithBitmap(final GL10 gl, Bitmap bmp) {
		
		final int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		final int texture_id = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		
		return texture_id;
	}
	/**
	 * Defaults the output config to ARGB_8888.
	 */
	public static Bitmap loadBitmapWithURL(String strUrl, float width, float height, int align) {
		return loadBitmapWithURL(strUrl, width, height, align, Bitmap.Config.ARGB_8888);
	}
	/**
	 * Returns a new bitmap owned by the caller and makes no GL calls, so it needs no GL context.
	 * It uses the same fetch and failure rules as the texture loaders.
	 */
	public static Bitmap loadBitmapWithURL(String strUrl, float width, float height, int align, Bitmap.Config config)
	{
		InputStream is = null;
		try {
            URL url = new URL(strUrl);
            HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
            httpconn.setAllowUserInteraction(false);
            httpconn.setInstanceFollowRedirects(true);
            httpconn.setRequestMethod("GET");
            httpconn.connect();
           int res = httpconn.getResponseCode();
            if (res == HttpURLConnection.HTTP_OK) {
            	is = httpconn.getInputStream();
            }
            else {
                httpconn.disconnect();
                throw new HttpException();
            }
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}

		// android標準のAPIでBitmapを読み込む
		Bitmap bmp = null;
		try
		{
			bmp = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(final IOException e)
			{
				
			}
		}
		// Offsets are computed even for FILL. With align zero no flag matches, so px and py stay 0
		// and the stretched copy is drawn from the origin.
		int px = 0, py = 0;
		if((align & ALINE_HOL_LEFT) == ALINE_HOL_LEFT) {
			px = 0;
		}
		else if((align & ALINE_HOL_CENTER) == ALINE_HOL_CENTER) {
			px = (int)((width - bmp.getWidth()) / 2.0f);
		}
		else if((align & ALINE_HOL_RIGHT) == ALINE_HOL_RIGHT) {
			px = (int)(width - bmp.getWidth());
		}
		if((align & ALINE_VAR_TOP) == ALINE_VAR_TOP) {
			py = 0;
		}
		else if((align & ALINE_VAR_MIDDLE) == ALINE_VAR_MIDDLE) {
			py = (int)((height - bmp.getHeight()) / 2.0f);
		}
		else if((align & ALINE_VAR_BOTTOM) == ALINE_VAR_BOTTOM) {
			py = (int)(height - bmp.getHeight());
		}

		Bitmap bmp2 = null;
		// Only FILL makes a stretched copy; any other align draws the source unscaled at the
		// offsets.
		if(align == FILL) {
			Matrix mx = new Matrix();
			float resizeScaleWidth = width / bmp.getWidth();
			float resizeScaleHeight = height / bmp.getHeight();
			mx.postScale(resizeScaleWidth, resizeScaleHeight);
			bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
		}
		
		Log.i("NSTexLoader", width + ":" + height);
		
		
		// The result always measures exactly width×height in config, whatever the source size.
		Bitmap bmpRet = Bitmap.createBitmap((int)width, (int)height, config);
		
    	Canvas cv = new Canvas(bmpRet);
    	if(bmp2 != null) {
    		cv.drawBitmap(bmp2, px, py, new Paint());
    	}
    	else {
    		cv.drawBitmap(bmp, px, py, new Paint());
    	}
		// Both intermediate bitmaps are freed, so only bmpRet survives the call.
		if(bmp != null) {
			bmp.recycle();
		}
		if(bmp2 != null) {
			bmp2.recycle();
		}
		return bmpRet;
	}
	/**
	 * Uploads bmp stretched to width×height into the bound texture, for align FILL.
	 */
	private static void texImage2DFill(Bitmap bmp, float width, float height) {
		// A 64×32 image loaded for 128×128 gets scales 2 and 4.
		Matrix mx = new Matrix();
		mx.postScale(width / bmp.getWidth(), height / bmp.getHeight());
		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx, true);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp2, 0);
		bmp2.recycle();
	}
}
