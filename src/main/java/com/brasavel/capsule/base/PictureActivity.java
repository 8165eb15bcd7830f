/*
 * Chains four activity results. HeadImageChoiceActivity returns 2 for the camera or 3 for the
 * album; the camera writes to a file named here, or the album pick is copied into the cache.
 * Either path then goes to CropperImageActivity, whose result path reaches handleTakePicture.
 */
package com.brasavel.capsule.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.brasavel.capsule.ui.CropperImageActivity;
import com.brasavel.capsule.ui.HeadImageChoiceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen that sets a picture: showPopupMenu offers the camera or the photos, the picture is
 * cropped by CropperImageActivity, and the cropped file's path goes to handleTakePicture.
 */
public abstract class PictureActivity extends BaseActivity {
    private static final int REQUEST_CHOICE = 0x7101;
    private static final int REQUEST_CAMERA = 0x7102;
    private static final int REQUEST_ALBUM = 0x7103;
    private static final int REQUEST_CROP = 0x7104;

    /**
     * This is set just before the camera starts and read when REQUEST_CAMERA returns.
     */
    private String mCameraPath;

    public abstract void handleTakePicture(String path);

    protected void showPopupMenu() {
        startActivityForResult(new Intent(this, HeadImageChoiceActivity.class), REQUEST_CHOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOICE:
                if (resultCode == 2) {
                    // The file is named after the current time in milliseconds, inside the app's
                    // pictures folder.
                    File file = new File(App.getAppSDDir(Environment.DIRECTORY_PICTURES),
                            System.currentTimeMillis() + ".jpg");
                    mCameraPath = file.getAbsolutePath();
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority, package name plus ".fileProvider", must match the
                    // FileProvider declared for this app or getUriForFile throws.
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file));
                    // The grant lets the camera app write to the content URI.
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(camera, REQUEST_CAMERA);
                } else if (resultCode == 3) {
                    Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(album, REQUEST_ALBUM);
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The picture is read from the path saved earlier, not from data.
                    crop(mCameraPath);
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // copyToFile returns null on failure, and crop then does nothing.
                    crop(copyToFile(data.getData()));
                }
                break;
            case REQUEST_CROP:
                // Only the cropper's own result code is handled, so cancelling leaves the picture
                // unchanged.
                if (resultCode == CropperImageActivity.RESULT_CODE_IMG_URI && data != null) {
                    handleTakePicture(data.getStringExtra(CropperImageActivity.IMAGE_PATH));
                }
                break;
        }
    }

    private void crop(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(this, CropperImageActivity.class);
        intent.putExtra(CropperImageActivity.IMAGE_PATH, path);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /** Copies a picked picture to a file of the app's own, since the cropper reads a path. */
    private String copyToFile(Uri uri) {
        // The copy goes into the external cache, or the internal cache when the external one is
        // unavailable.
        File file = new File(App.getSdCardPath(this), System.currentTimeMillis() + ".jpg");
        // Try-with-resources closes both streams, whether the copy succeeds or fails.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning null makes the caller skip the crop.
            return null;
        }
    }
}
