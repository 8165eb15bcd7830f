/*
 * Loads the image at the IMAGE_PATH extra, decoded against the screen size, into a CropImageView
 * with a fixed aspect ratio. When the crop button is pressed, the cropped bitmap is written to a
 * timestamped JPEG under App.getSdCardPath, downsized when wider than 100 px, and its path is
 * returned under IMAGE_PATH with result code RESULT_CODE_IMG_URI before the activity finishes.
 */
package com.brasavel.capsule.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;

import java.io.File;

public class CropperImageActivity extends BaseActivity {
    public static final String IMAGE_PATH = "imagePath";
    /**
     * Sent through setResult in place of RESULT_OK, so the caller's onActivityResult must compare
     * against this value.
     */
    public static final int RESULT_CODE_IMG_URI = 10000;
    private static final int ON_TOUCH = 1;
    @ViewInject(R.id.civ_image)
    private CropImageView cropImageView;

    private int screenHeight;
    private int screenWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cropper, R.string.cropper_photo_tiltle, true);
        ViewUtils.inject(this);

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        Intent intent = getIntent();
        String imgPath = intent.getStringExtra(IMAGE_PATH);
        Bitmap bitmap = null;
        // A missing or invalid path, or a failed decode, leaves the crop view with no bitmap. The
        // guideline and aspect settings below are still applied.
        if (StringUtil.isValid(imgPath)) {
            bitmap = ImageUtils.decodeFile(imgPath, screenWidth, screenHeight);
        }
        if (null != bitmap) {
            cropImageView.setImageBitmap(bitmap);
        }

        cropImageView.setGuidelines(ON_TOUCH);
        cropImageView.setFixedAspectRatio(true);
    }

    @OnClick({R.id.btn_crop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_crop:
                String newImagePath = App.getSdCardPath(this) + File.separator + System.currentTimeMillis() + ".jpg";
                Bitmap newImg = cropImageView.getCroppedImage();
                if (newImg != null) {
                    int newWidth = newImg.getWidth();
                    // The crop is first saved at JPEG quality 90. If it needs shrinking, the
                    // compress call below reads and overwrites that same file.
                    ImageUtils.writeToFile(newImagePath, newImg, 90);
                    if (newWidth > 100) {
                        // The width is capped at 400 and passed as both target dimensions. A 250
                        // px crop compresses to 250 x 250 at quality 80, and a 1000 px crop to 400
                        // x 400. A crop 100 px wide or less is never recompressed.
                        int w = (newWidth > 400) ? 400 : newWidth;
                        ImageUtils.compressImage(newImagePath, newImagePath, w, w, 80);
                    }

                    Intent intent = new Intent();
                    intent.putExtra(IMAGE_PATH, newImagePath);
                    setResult(RESULT_CODE_IMG_URI, intent);
                }
                // The activity finishes even when getCroppedImage returns null. No setResult call
                // is made then, so the caller receives RESULT_CANCELED and no path.
                finish();
                break;
            default:
                break;
        }
    }
}
