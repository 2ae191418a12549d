/*
 * Image view that acts as a button, and whose touch listener ignores presses on fully transparent
 * pixels of its bitmap. A press on an opaque pixel grays the image with a lighting filter. A
 * release inside the view's bounds calls the listener, and both release and cancel remove the
 * filter.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class NSImageAlphaButton extends ImageView {
    public interface TouchUpListener {
        void run(View v);
    }
    private TouchUpListener m_listener;

	public NSImageAlphaButton(Context context, int res, TouchUpListener listener) {
		super(context);

		m_listener = listener;
		this.setImageResource(res);

		
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView img = (ImageView)v;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// ignore touches on fully transparent pixels
		        	Bitmap bmp = ((BitmapDrawable) img.getDrawable()).getBitmap();
		        	// The cast above needs the drawable to be a BitmapDrawable. Touch points map
		        	// to bitmap pixels by the width ratio alone: a 200px-wide view showing a 100px
		        	// bitmap gives scale 2, so a touch at x=150 reads pixel 75.
		        	double scale = (double)v.getWidth() / (double)bmp.getWidth();
		            int x = (int)(event.getX() / scale);
		            int y = (int)(event.getY() / scale);
		            // Clamps points that round past the last column or row.
		            if(bmp.getWidth() <= x) x = bmp.getWidth() - 1;
		            if(bmp.getHeight() <= y) y = bmp.getHeight() - 1;
		            int nPixcel = bmp.getPixel(x, y);
                    if(nPixcel == Color.TRANSPARENT) {
                    	// Returning false leaves the touch unconsumed, so no press or click is
                    	// registered for it.
                    	return false;
                    }
					((ImageView)v).setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case MotionEvent.ACTION_MOVE:
					if(0.0 <= event.getX() && event.getX() < v.getWidth()
							&& 0.0 <= event.getY() && event.getY() < v.getHeight()) {
						((ImageView)v).setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					}
					break;
				case MotionEvent.ACTION_UP:
					if(0.0 <= event.getX() && event.getX() < NSImageAlphaButton.this.getWidth()
							&& 0.0 <= event.getY() && event.getY() < NSImageAlphaButton.this.getHeight()) {
			        	if(m_listener != null) {
			        		m_listener.run(v);
			        	}
					}
					((ImageView)v).setColorFilter(null);
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setColorFilter(null);
					break;
				default:
					break;
				}
				// Consuming every other event keeps the rest of the gesture coming to this
				// listener.
				return true;
			}
		});
	}


}
