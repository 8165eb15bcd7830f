/*
 * A dialog-styled SOS alert for which only a holder id is known. The holder's name is looked up in
 * the database and formatted into the message. The look button sends the user to MainTabActivity
 * carrying the holder id and "cmd" 2, and the close button just finishes.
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
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.OreoFixUtil;

public class SOSDialogNoAddressActivity extends Activity {
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    private long holderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OreoFixUtil.isTranslucentOrFloating(this)) {
            OreoFixUtil.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_android_device_sos_dialog);
        ViewUtils.inject(this);
        setFinishOnTouchOutside(false);
        // A missing extra gives id 0. If no holder is found for the id, the message view keeps its
        // text from the layout.
        holderId = getIntent().getLongExtra("holderId", 0);
        HolderBean holder = DBAdapter.getHolderById(this, holderId);
        if (null != holder) {
            String message = String.format(
                    getString(R.string.sosDialogMessage),
                    holder.getHolderName());
            tv_message.setText(message);
        }
    }

    @OnClick({R.id.btn_close, R.id.btn_look})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_look:
                Intent it = new Intent(this, MainTabActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // setFlags replaces the flag added on the line above, so the intent carries only
                // FLAG_ACTIVITY_SINGLE_TOP. If MainTabActivity is already on top, it gets these
                // extras through onNewIntent rather than being created again.
                it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("holderId", holderId);
                it.putExtra("cmd", 2);
                startActivity(it);
                finish();
                break;
            default:
                break;
        }
    }

}
