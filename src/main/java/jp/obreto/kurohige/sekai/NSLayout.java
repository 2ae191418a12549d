/*
 * Absolute layout that places each child by design coordinates times one scale factor, truncated
 * to whole pixels. The anchored variant first shifts the design x and y so that the given point
 * names the child's center, right edge or bottom edge instead of its top-left corner, and then
 * scales.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

public class NSLayout extends AbsoluteLayout {
	/**
	 * The low nibble picks a vertical anchor and the next nibble a horizontal one; OR one of each
	 * together.
	 */
	public static int ControlPointVirticalTop = 0x0000001;
	public static int ControlPointVirticalMiddle = 0x0000002;
	public static int ControlPointVirticalBottom = 0x0000004;
	public static int ControlPointHolizontalLeft = 0x0000010;
	public static int ControlPointHolizontalCenter = 0x0000020;
	public static int ControlPointHolizontalRight = 0x0000040;

	public NSLayout(Context context) {
		super(context);
	}

	public static LayoutParams rect(int w, int h, int x, int y) {
		return new LayoutParams(w, h, x, y);
	}

	public static LayoutParams rect(double scale, int w, int h, int x, int y) {
		return new LayoutParams((int) (w * scale), (int) (h * scale), (int) (x * scale), (int) (y * scale));
	}

	public void addSubView(double scaleX, int iw, int ih, int ix, int iy, View v) {
		int x = (int) (ix * scaleX);
		// Y and height also use the X scale, so the aspect ratio is kept.
		int y = (int) (iy * scaleX);
		int w = (int) (iw * scaleX);
		int h = (int) (ih * scaleX);

		this.addView(v, NSLayout.rect(w, h, x, y));
	}

	/**
	 * pos is the index in the child list that is passed to addView.
	 */
	public void addSubView(int pos, double scaleX, int iw, int ih, int ix, int iy, View v) {
		int x = (int) (ix * scaleX);
		int y = (int) (iy * scaleX);
		int w = (int) (iw * scaleX);
		int h = (int) (ih * scaleX);
		this.addView(v, pos, NSLayout.rect(w, h, x, y));
	}

	public void addSubView(double scaleX, int iw, int ih, int ix, int iy, View v, int controlPoint) {
		// A nibble that matches none of the flags, such as zero, leaves that axis anchored at the
		// top or left.
		int controlPointVirtical = controlPoint & 0x000000f;
		if (controlPointVirtical == ControlPointVirticalTop) {
			// doing nothing.
		}
		else if (controlPointVirtical == ControlPointVirticalMiddle) {
			// Shifts happen in design units before scaling: iy=100 and ih=30 give 85, which
			// becomes 170 at scale 2.
			iy -= ih / 2;
		}
		else if (controlPointVirtical == ControlPointVirticalBottom) {
			iy -= ih;
		}
		int controlPointHolizontal = controlPoint & 0x00000f0;
		if (controlPointHolizontal == ControlPointHolizontalLeft) {
			// doing nothing.
		}
		else if (controlPointHolizontal == ControlPointHolizontalCenter) {
			ix -= iw / 2;
		}
		else if (controlPointHolizontal == ControlPointHolizontalRight) {
			ix -= iw;
		}
		addSubView(scaleX, iw, ih, ix, iy, v);
	}
}
