/*
 * Shows a single photo from the URL passed in the intent and lets the user save it to the download
 * folder and the media gallery. onCreate sizes the image view to the screen width with a 640:480
 * placeholder, then asks Glide for a bitmap. The Glide callback resizes the view to the bitmap's
 * aspect ratio and keeps the bitmap in a static field. The download button writes that stored
 * bitmap as a JPEG named from the imei and date extras and registers it with MediaStore. onDestroy
 * clears the stored bitmap.
 */
package com.brasavel.capsule.ui.msg;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.io.File;

public class PhotoViewActivity extends BaseActivity {
    private String fileName;
    /**
     * Static, so it is shared by every instance. It is set when Glide delivers the image and
     * cleared in onDestroy, and saving is refused while it is null.
     */
    private static Bitmap mInsertPicture;

    public Bitmap getmInsertPicture() {
        return mInsertPicture;
    }

    public static void setmInsertPicture(Bitmap mInsertPicture) {
        PhotoViewActivity.mInsertPicture = mInsertPicture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_photo_view, R.string.image, true);
        Extras.NEED_REFRESH = false;

        String url = getIntent().getStringExtra("url");
        String date = getIntent().getStringExtra("date");
        String imei = getIntent().getStringExtra("imei");
        String nickName = getIntent().getStringExtra("nickname");
        if (StringUtil.isEmpty(nickName)) {
            setTitle(R.string.image);
        } else {
            setTitle(nickName);
        }
        // Builds the saved file name from the imei extra, an underscore and the date extra
        // reformatted as yyyyMMddHHmmss.
        fileName = imei + "_"
                + CommonUtils.time2Date(CommonUtils.getDateLong(date), "yyyyMMddHHmmss");
        final ImageView mImageView = (ImageView) findViewById(R.id.ivPhoto);
        int screenWidth = ScreenUtils.getScreenWidth(PhotoViewActivity.this);
        final ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = screenWidth;
        // Placeholder box at a 4:3 ratio, for example 1080 wide by 810 high, until the real bitmap
        // arrives.
        lp.height = screenWidth * 480 / 640;
        mImageView.setLayoutParams(lp);

        GlideUtil.loadImageAsBitmap(this, url, mImageView,
                R.drawable.icon_image_load_failed, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap,
                                        Transition<? super Bitmap> transition) {
                lp.width = screenWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mImageView.setLayoutParams(lp);
                LogUtils.e("屏幕宽度:" + screenWidth + ";照片宽:"
                        + bitmap.getWidth() + ";高"
                        + bitmap.getHeight());

                mImageView.setMaxWidth(screenWidth);
                // Caps the height to the bitmap's ratio at full screen width; a 1080-pixel screen
                // and a 640x480 bitmap give 1080 * 480 / 640 = 810.
                mImageView
                        .setMaxHeight(screenWidth
                                * bitmap.getHeight()
                                / bitmap.getWidth());
                PhotoViewActivity.mInsertPicture = bitmap;
                mImageView.setImageBitmap(mInsertPicture);

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared bitmap so no later save uses an image from a closed screen.
        PhotoViewActivity.setmInsertPicture(null);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_exit, 0);
    }

    /**
     * Wired to clicks on this layout's views: the download id saves the photo, and any other view
     * closes the screen.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ivDownload) {
            String path = App
                    .getAppSDDir(Environment.DIRECTORY_DOWNLOADS)
                    + "/download";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = path + "/" + fileName + ".jpg";

            if (mInsertPicture != null
                    && ImageUtils.writeToFile(path, Bitmap.createBitmap(mInsertPicture), 100)) {
                saveImgToGallery(path);
                ToastUtil.show(this, R.string.sucess);
            } else {
                ToastUtil.show(this, R.string.failed);
            }

        } else {
            finish();
        }
    }

    /**
     * Returns false without inserting when external storage is not mounted. Otherwise it inserts a
     * MediaStore image row pointing at the file path and prints any exception. onClick ignores the
     * result.
     */
    public boolean saveImgToGallery(String path) {
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.DATA, path);
                getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
