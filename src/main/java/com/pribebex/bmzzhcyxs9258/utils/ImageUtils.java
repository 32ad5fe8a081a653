/*
 * Builds state images for view backgrounds. createGrayBitmap and createDownBitmap each pass a
 * ColorMatrix to createFilteredBitmap. That method draws the source through a colour filter onto a
 * new ARGB_8888 bitmap of the same size and density, leaving the source as it was. createSelector
 * pairs a normal and a pressed drawable in one StateListDrawable.
 */
package com.pribebex.bmzzhcyxs9258.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Bitmap helpers for view backgrounds: a grey copy for disabled views, a darkened copy for the
 * pressed state, and the normal/pressed selector.
 */
public class ImageUtils {
	// Share of each colour channel kept in the pressed-state copy.
	private static final float DOWN_BRIGHTNESS = 0.7f;

	/**
	 * Returns a grey copy of the bitmap (saturation 0); alpha is kept.
	 */
	public static Bitmap createGrayBitmap(Bitmap bitmap) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return createFilteredBitmap(bitmap, matrix);
	}

	/**
	 * Returns a darkened copy of the bitmap, for the pressed state; alpha is kept.
	 */
	public static Bitmap createDownBitmap(Bitmap bitmap) {
		ColorMatrix matrix = new ColorMatrix();
		// Scales red, green and blue by 0.7 and alpha by 1, so a white channel of 255 becomes
		// about 178 and transparency does not change.
		matrix.setScale(DOWN_BRIGHTNESS, DOWN_BRIGHTNESS, DOWN_BRIGHTNESS, 1);
		return createFilteredBitmap(bitmap, matrix);
	}

	private static Bitmap createFilteredBitmap(Bitmap bitmap, ColorMatrix matrix) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		// Keeping the source density makes the copy scale the same way as the original when a view
		// draws it.
		result.setDensity(bitmap.getDensity());
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * Returns a drawable that shows pressed while pressed or focused, and normal otherwise.
	 */
	public static Drawable createSelector(Context context, Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] { android.R.attr.state_focused }, pressed);
		// An empty state set matches any state, and StateListDrawable uses the first matching
		// entry, so this one must stay last or it would hide the pressed and focused entries.
		selector.addState(new int[] {}, normal);
		return selector;
	}
}
