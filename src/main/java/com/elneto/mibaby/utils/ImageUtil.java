/*
 * Picture helpers: sizes read from a file's header alone, conversions between Drawable and Bitmap,
 * and random names for new files.
 */
package com.elneto.mibaby.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elneto.mibaby.MibabyApplication;

import java.util.UUID;

/**
 * Pictures: their size on disk without loading them, drawable and bitmap, and fresh names.
 */
public class ImageUtil {

	/** A new name, unique on this device, for a file or a not yet uploaded item. */
	public static String getTempFileName() {
		// A random UUID with its dashes removed: 32 lower-case hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
		// outHeight from the file without loading pixels; both are -1 when the file can't be
		// decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	public static int getImageWidth(String path) {
		return bounds(path).outWidth;
	}

	public static int getImageHigh(String path) {
		return bounds(path).outHeight;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable hands back its own bitmap, so changes to the result show in the
		// drawable.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a plain colour, report -1; Math.max makes
		// the bitmap at least 1×1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// setBounds changes the drawable's own bounds to the bitmap's size before it is drawn.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		// The application's resources give the new drawable the screen density.
		return new BitmapDrawable(MibabyApplication.getInstance().getResources(), bitmap);
	}
}
