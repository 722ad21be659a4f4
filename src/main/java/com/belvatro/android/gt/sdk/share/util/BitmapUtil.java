/*
 * Bitmap helpers for sharing: capture the current window to a PNG in the cache directory, load a
 * bitmap from a path, shrink a bitmap into a small JPEG byte array, and recycle with a null check.
 */
package com.belvatro.android.gt.sdk.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    /**
     * Longest side of a thumbnail in pixels, and its target size in bytes (32 KB).
     */
    private static final int THUMB_SIZE = 150;
    private static final int THUMB_LIMIT = 32 * 1024;

    /** 截屏存为 PNG，返回文件路径，失败为 null */
    public static String sceenShot(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            // Math.max keeps a view that is not yet laid out (width or height 0) from making
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Fixed file name, so each screenshot overwrites the previous one.
            File file = new File(activity.getCacheDir(), "share_screenshot.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
            return file.getAbsolutePath();
        } catch (Exception e) {
            ShareLog.e("BitmapUtil", "screenshot", e);
            return null;
        }
    }

    public static Bitmap readFromFile(String path) {
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 微信缩略图：不超过 150 像素、32K 的 JPEG */
    public static byte[] makeThumbByteArray(Bitmap bitmap) {
        // The scale is capped at 1, so small images are never enlarged. A 600x300 bitmap gives
        // 150/600 = 0.25 and a 150x75 thumbnail.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality steps through 90, 70, 50, 30 and 10. The loop stops once the JPEG is at most 32
        // KB or after the quality-10 try, so the result can still exceed the limit.
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 20;
        } while (out.size() > THUMB_LIMIT && quality > 0);
        // createScaledBitmap can return the source itself when the size is unchanged; recycling
        // then would destroy the caller's bitmap.
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return out.toByteArray();
    }

    public static void recycle(Bitmap bitmap) {
        if (valid(bitmap)) {
            bitmap.recycle();
        }
    }

    public static boolean valid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }
}
