/*
 * Image view button with the same gray press feedback as the alpha variant, but without the
 * transparency test. Any press grays it, a release inside its bounds calls the listener, and
 * release or cancel restores the image.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class NSImageButton extends ImageView {
    public interface TouchUpListener {
        void onClick(View v);
    }

    private TouchUpListener m_listener;

	/**
	 * Converts the resource to the given pixel config through NSCommon before showing it.
	 */
	public NSImageButton(Context context, int res, Bitmap.Config conf, TouchUpListener listener) {
		super(context);

		m_listener = listener;
		setImageBitmap(NSCommon.makeBitmap(context, res, conf));
		makeGray();
	}

	/**
	 * Shows the resource as it is, with no config conversion.
	 */
	public NSImageButton(Context context, int res, TouchUpListener listener) {
		super(context);

		m_listener = listener;
		this.setImageResource(res);
		makeGray();
	}

	/**
	 * Applies or clears the same gray filter that the touch handler uses; the next UP or CANCEL on
	 * this view clears it again.
	 */
	public void setHighlight(boolean isHighlighted) {
		if (isHighlighted) {
			setColorFilter(new LightingColorFilter(Color.GRAY, 0));
		} else {
			setColorFilter(null);
		}
	}
	/**
	 * Installs the touch listener. Both constructors call this, and calling it again replaces the
	 * earlier listener.
	 */
	public void makeGray() {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving back inside re-applies the filter. Leaving the bounds does not clear
					// it; only UP or CANCEL does.
					if(0.0 <= event.getX() && event.getX() < v.getWidth()
							&& 0.0 <= event.getY() && event.getY() < v.getHeight()) {
						((ImageView)v).setColorFilter(new LightingColorFilter(Color.GRAY, 0));
					}
					break;
				case MotionEvent.ACTION_UP:
					if(0.0 <= event.getX() && event.getX() < NSImageButton.this.getWidth()
							&& 0.0 <= event.getY() && event.getY() < NSImageButton.this.getHeight()) {
			        	if(m_listener != null) {
			        		m_listener.onClick(v);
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
				return true;
			}
		});
	}

}
