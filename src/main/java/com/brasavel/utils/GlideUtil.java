/*
 * Wraps Glide to load URLs into ImageViews or bitmap targets, and to save a remote image as a JPEG
 * in the app's download folder. Every method returns without doing anything when the context is
 * null. downloadImage reuses a file already named after the id. Otherwise it fetches the bitmap on
 * a new thread, writes it, calls the listener, and registers the file with MediaStore and the
 * media scanner.
 */
package com.brasavel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;

public class GlideUtil {
    private GlideUtil() {
    }

    /**
     * Disk-caches both the source and the transformed images. If loading fails, the view shows the
     * gray_ccc color.
     */
    public static void showImage(final Context context, final String url, ImageView iv) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.color.gray_ccc)
                .into(iv);
    }

    /**
     * Same as the three-argument form, but the caller picks the drawable shown on error.
     */
    public static void showImage(final Context context, final String url, ImageView iv, int id) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(id)
                .into(iv);
    }

    /**
     * The anonymous target only passes on onResourceReady. A null target drops the bitmap, and a
     * failed load reaches no callback.
     */
    public static void loadImageAsBitmap(final Context context, final String url, ImageView iv, int id, final SimpleTarget<Bitmap> target) {
        if (context == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (target != null) {
                    target.onResourceReady(bitmap, transition);
                }
            }
        });
    }

    /**
     * The bitmap goes to the caller's target, with the gray color shown while loading and again on
     * failure.
     */
    public static void showImage(final Context context, final String url, ImageView iv, final SimpleTarget<Bitmap> target) {
        if (context == null) {
            return;
        }
        Glide.with(context)
                .asBitmap()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.gray_ccc)
                .error(R.color.gray_ccc)
                .into(target);
    }


    /**
     * Called with the full path of the saved JPEG.
     */
    public interface OnDownloadListener {
        void onDownloadComplete(String file);
    }

    /**
     * The id names the file, so a repeated id reuses the saved copy without downloading. On that
     * path the listener runs on the calling thread; after a download it runs on the worker thread.
     */
    public static void downloadImage(final Context context, String id, final String url, OnDownloadListener listener) {
        if (context == null) {
            return;
        }
        final String dirpath = App.getAppSDDir(Environment.DIRECTORY_DOWNLOADS) + "/download";
        File dir = new File(dirpath);
        // Created when missing, so the FileOutputStream below has a folder to write into.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String path = dirpath + "/" + id + ".jpg";
        File imageFile = new File(path);
        if (imageFile.exists()) {
            if (listener != null) {
                listener.onDownloadComplete(path);
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Gives this worker its own looper and message queue, which are ended at the
                // bottom of run.
                Looper.prepare();
                Bitmap bitmap = null;
                try {
                    // get() blocks until Glide has decoded the image, and SIZE_ORIGINAL keeps it
                    // at full size. If loading fails, bitmap stays null and nothing is written or
                    // reported.
                    bitmap = Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    File storeFile = new File(path);
                    FileOutputStream stream = null;
                    try {
                        stream = new FileOutputStream(storeFile);
                        // Quality 100, the highest JPEG setting. The file always gets the .jpg
                        // name whatever the source format.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A broken file would count as done on the next call.
                        storeFile.delete();
                    } finally {
                        // Recycled in finally once compression is over, so the bitmap must not be
                        // used after this block.
                        bitmap.recycle();
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The listener fires only for a file written whole and closed.
                    if (listener != null && storeFile.exists()) {
                        listener.onDownloadComplete(path);
                    }
                    //保存图片后发送广播通知更新数据库
                    try {
                        // Also adds a copy to the MediaStore image collection. A failure here is
                        // only logged and does not undo the listener call above.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), storeFile.getAbsolutePath(), id + ".jpg", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Asks the media scanner to index the saved path so that gallery apps can list
                    // it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(storeFile.getPath()))));
                }
                // Quit first, so the loop only runs what is already due and the thread ends.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();
    }
}
