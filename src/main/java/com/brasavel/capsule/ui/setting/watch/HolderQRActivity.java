/*
 * Fetches the watch's QR text with getQrCode2 and draws it locally with ZXing into a square
 * bitmap. A progress HUD covers the request, and onApiResult dismisses it on every outcome. An
 * encoding error is shown as a failure message. The intent must carry current_holder, or the
 * screen closes at once.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.QRCodeInfo;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The watch's QR code, for others to bind it.
 */
public class HolderQRActivity extends BaseActivity {

    /**
     * Pixels on each side, so the bitmap holds 480 × 480 = 230400 pixels.
     */
    private static final int QR_SIZE = 480;

    @ViewInject(R.id.holder_qr_name)
    private TextView tvName;

    @ViewInject(R.id.holder_qr_image)
    private ImageView ivQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_holder_qr, R.string.holder_qr, true);
        ViewUtils.inject(this);
        HolderBean holder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (holder == null) {
            finish();
            return;
        }
        tvName.setText(holder.getHolderName());
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getQrCode2(this, holder.getHolderId());
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum method, ReturnBean<?> ret, Object other) {
        // A failed request shows its message and leaves the image blank.
        if (!success) {
            ProgressHUD.dismissProgress(this, false, msg);
            return;
        }
        ProgressHUD.dismissProgress(this);
        // Other result types and an empty object also leave the image blank.
        if (method == ApiEnum.GET_QR_CODE_2 && ret.getObject() != null) {
            try {
                ivQr.setImageBitmap(qrImage(((QRCodeInfo) ret.getObject()).getQrCode()));
            } catch (WriterException e) {
                ProgressHUD.dismissProgress(this, false, R.string.failed);
            }
        }
    }

    private static Bitmap qrImage(String text) throws WriterException {
        // Encoding at the target size lets ZXing scale the modules, so each matrix cell maps to
        // exactly one pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major layout: the pixel at x, y sits at y * 480 + x, so x = 5, y = 2 is
                // index 965.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
