/*
 * Static helpers that redraw a bitmap onto a new bitmap of a chosen pixel config, wrap such a
 * bitmap in an ImageView, and recursively clear the images and backgrounds from a view tree. When
 * the image comes from a resource, it is decoded, converted and then recycled, so the caller gets
 * only the converted copy.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class NSCommon {
	public static ImageView makeImage(Context context, int res, Bitmap.Config conf) {
		ImageView img = new ImageView(context);
		img.setImageBitmap(makeBitmap(context, res, conf));
		return img;
	}
	public static Bitmap makeBitmap(Context context, int res, Bitmap.Config conf) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), res);
		Bitmap nbmp = makeBitmap(bmp, conf);
		// The decoded original is freed here because only the converted copy is returned.
		bmp.recycle();
		return nbmp;
	}
	/**
	 * The source bitmap is not recycled here, so the caller still owns it and must free it.
	 */
	public static Bitmap makeBitmap(Bitmap bmp, Bitmap.Config conf) {
    	Bitmap nbmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), conf);
    	Canvas cv = new Canvas(nbmp);	
		cv.drawBitmap(bmp, 0, 0, new Paint());
		return nbmp;
	}
	public static final void cleanupView(View view) {
		if(view instanceof ImageView) {
			ImageView iv = (ImageView)view;
			iv.setImageDrawable(null);
		}
		else if(view instanceof NSImageButton) {
			NSImageButton iv = (NSImageButton)view;
			iv.setImageDrawable(null);
		}
		
		view.setBackgroundDrawable(null);

		// Recurses depth-first, so every descendant of a ViewGroup also loses its image and
		// background.
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			int size = vg.getChildCount();
			for(int i =0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
		else {
			return;
		}
	}
}
