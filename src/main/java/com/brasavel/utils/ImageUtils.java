/*
 * Bitmap helpers: decodeFile subsamples a file to about the wanted size, writeToFile saves a
 * bitmap as JPEG, and compressImage chains the two with an exact resize in between.
 */
package com.brasavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, scaling and saving. Static helpers only.
 */
public class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Creates the picture directory. The placeholder ids are not needed here: GlideUtil sets its
     * own placeholders per request.
     */
    public static void init(Context context, String pictureDir, int loadingRes, int failRes) {
        if (pictureDir != null) {
            new File(pictureDir).mkdirs();
        }
    }

    /** Decodes with the largest power-of-two subsampling that still covers reqWidth x reqHeight. */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // A zero or negative request decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample while halving once more would still cover both sides; e.g.
            // 4000x3000 for 1000x700 passes at 2000x1500 and 1000x750, fails at 500x375, so sample
            // is 4.
            while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path, opts);
    }

    /** Writes the bitmap as JPEG, creating parent directories; false on any failure. */
    public static boolean writeToFile(String path, Bitmap bitmap, int quality) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // Creates the directory first so the FileOutputStream below can open the file.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // quality is 0 to 100 as Bitmap.compress expects; the stream is closed in finally even
            // when compress returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Decodes src, scales it to exactly width x height and writes it to dst as JPEG. */
    public static boolean compressImage(String src, String dst, int width, int height, int quality) {
        Bitmap source = decodeFile(src, width, height);
        if (source == null) {
            return false;
        }
        // Scales to exactly width by height, so the aspect ratio changes when it differs from the
        // source's.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        boolean ok = writeToFile(dst, scaled, quality);
        // createScaledBitmap can return the source itself when the size already matches, so the
        // source is recycled only when it is a different object, avoiding a double recycle.
        if (scaled != source) {
            source.recycle();
        }
        scaled.recycle();
        return ok;
    }
}
