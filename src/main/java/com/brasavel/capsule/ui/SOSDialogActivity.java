/*
 * A dialog-styled activity that shows one SOS push message read from the "messagedata" extra: its
 * text, its time and an address. onNewIntent calls setContent again, so a newer message replaces
 * the one on screen. The look button opens PushMsgDetailMapActivity with the same extras when both
 * coordinates are non-zero. In every case it then marks the message read by time and holder id,
 * and closes.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.brasavel.utils.GeocoderGetLocationUtils;
import com.brasavel.utils.OreoFixUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

public class SOSDialogActivity extends Activity {
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_adress)
    private TextView tv_adress;
    private Bundle bundle;
    private String time;
    private long holderId;
    private String lat;
    private String lon;
    private PushMessageData data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // OreoFixUtil.fixOrientation is applied only on API level 26 and only for translucent or
        // floating activities. It runs before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OreoFixUtil.isTranslucentOrFloating(this)) {
            OreoFixUtil.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baidu_sos_dialog);
        ViewUtils.inject(this);
        // Touching outside does not close the dialog; only the two buttons do.
        setFinishOnTouchOutside(false);
        setContent(getIntent());
    }

    private void setContent(Intent intent) {

        // With no extras, a new intent leaves the bundle and fields from the previous message in
        // place.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            bundle = extras;
            // When extras are present they must contain "messagedata". The next line calls
            // getDatatime on the result with no null check.
            data = (PushMessageData) bundle.getSerializable("messagedata");
            time = data.getDatatime();
            holderId = data.getHolderId();
            lat = data.getLatitude();
            lon = data.getLongitude();
            tv_message.setText(data.getMsg());
            tv_time.setText(time);
            data.setDatatime(time);// 设置推送数据的时间戳
            // The message id comes from the "messageId" extra, and getLong returns 0 when that key
            // is missing.
            data.setMessageId(bundle.getLong("messageId"));
            // The address is chosen in this order: a stored address, then a lookup from the
            // latitude and longitude strings written into tv_adress by GeocoderGetLocationUtils,
            // then the loading text when both coordinates are empty.
            if (!StringUtil.isEmpty(data.getAddress())) {
                tv_adress.setText(data.getAddress());
            } else if (!StringUtil.isEmpty(lat)
                    && !StringUtil.isEmpty(lon)) {
                GeocoderGetLocationUtils.getWatchLocation(this, tv_adress,
                        Double.parseDouble(lat), Double.parseDouble(lon),
                        data);
            } else {
                tv_adress.setText(getString(R.string.adress_loading));
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setContent(intent);
    }

    @OnClick({R.id.btn_close, R.id.btn_look})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_look:
                // Each coordinate is scaled by 1E6 and truncated to int; an empty string counts as
                // 0. For example, lon "116.404" becomes 116404000. Any value whose magnitude is
                // below 0.000001 truncates to 0 and takes the toast branch.
                int x = (int) (Double.parseDouble(StringUtil.isEmpty(lon) ? "0"
                        : lon) * 1E6);
                int y = (int) (Double.parseDouble(StringUtil.isEmpty(lat) ? "0"
                        : lat) * 1E6);
                if (x != 0 && y != 0) {
                    Intent intent = new Intent(SOSDialogActivity.this,
                            PushMsgDetailMapActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ToastUtil.show(SOSDialogActivity.this,
                            getString(R.string.coordinate_info));
                }

                // Marking the message read happens in both branches, including when the map could
                // not be opened.
                DBAdapter.updateIsReadBy(SOSDialogActivity.this, time, holderId);
                finish();
                break;
            default:
                break;
        }
    }

}
