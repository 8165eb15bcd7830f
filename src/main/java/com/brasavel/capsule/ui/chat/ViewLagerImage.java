package com.brasavel.capsule.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brasavel.capsule.R;

/**
 * Full-screen dialog that shows an image file scaled to the screen width. Any touch closes it.
 */
class ViewLagerImage extends Dialog {
    private ImageView img;
    private String path;
    private Bitmap bitmap;
    private Context context;

    public ViewLagerImage(Context context, int resId, String path) {
        super(context, resId);
        this.path = path;
        this.context = context;
    }

    public ViewLagerImage(Context context, int resId) {
        super(context, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_photo_view);
        img = (ImageView) findViewById(R.id.large_image);
        bitmap = BitmapFactory.decodeFile(path);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The bitmap field now holds the scaled copy, and that copy is the one recycled in onStop.
        // A file that does not decode leaves it null and the image empty.
        if (bitmap != null) {
            bitmap = FitTheScreenSizeImage(bitmap, width, height);
        }
        img.setImageBitmap(bitmap);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // The full-screen flag is applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches inside or outside the image cancel the dialog. Returning true consumes the
        // event.
        cancel();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bitmap != null) {
            /** When the window is close,here release the resources */
            bitmap.recycle();
            // Set to null so a second onStop skips the recycle.
            bitmap = null;
        }
    }

    /**
     * Scales the image to the screen width, keeping its aspect ratio.
     *
     * @param bitmap 要改变的图片
     * @param screenWidth 屏幕宽
     * @param screenHight 屏幕高 (unused)
     * @return new image
     */
    public static Bitmap FitTheScreenSizeImage(Bitmap bitmap, int screenWidth,
                                               int screenHight) {

        // Get the width of the bitmap. This will not change
        // with scaling.
        int bitmapWidth = bitmap.getWidth();

        // Calculate the scale required to fit the new bitmap
        // into the screen.
        float scale = (float) screenWidth / bitmapWidth;

        // Create a matrix for the scaling and add the scaling
        // data.
        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio. For example, 540×960 on a 1080-wide
        // screen becomes 1080×1920, so tall images can exceed the screen height.
        matrix.postScale(scale, scale);

        // Create the scaled bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
