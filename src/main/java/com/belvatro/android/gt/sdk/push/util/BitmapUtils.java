/*
 * Decodes an image file at a power-of-two reduction that keeps both sides at least the requested
 * size.
 */
package com.belvatro.android.gt.sdk.push.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/** 按不超过 width x height 缩小解码 */
	public static Bitmap createBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For a 4000x3000 image and a 1000x700 target, a sample of 2 still fits. A sample of 4
		// gives 1000x750, and a sample of 8 would make the width 500, so the loop stops at 4.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
