/*
 * Renders views and bitmaps into new ARGB_8888 bitmaps on the calling thread; each call allocates
 * a full-size bitmap that the caller then owns.
 */
package com.zalrolio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Snapshots of views, such as the shop's map, for showing as a still image.
 */
public class TestImageUtil {

	/** What the view shows now, or null when it has no size yet. */
	public static Bitmap getViewBitmap(View view) {
		// A view not yet laid out has width or height 0, and createBitmap cannot make a bitmap of
		// that size.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the view and its children as they are now, at the view's own pixel size.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A copy of the bitmap with the text written at its bottom left; null for a null bitmap. */
	public static Bitmap createBitmap(Bitmap source, String text) {
		if (source == null) {
			return null;
		}
		// copy returns a mutable bitmap, which a Canvas needs, and leaves the source untouched.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (text != null && text.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(20);
			// drawText takes the baseline, so y = height - 8 puts the text's base 8 px above the
			// bottom edge; size 20 is in raw pixels, not scaled for screen density.
			new Canvas(bitmap).drawText(text, 8, bitmap.getHeight() - 8, paint);
		}
		return bitmap;
	}
}
