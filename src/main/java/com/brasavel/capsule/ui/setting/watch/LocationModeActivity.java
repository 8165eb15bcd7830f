/*
 * Shows the watch's positioning mode and lets an admin change it through a radio dialog built once
 * in onCreate. A pick that differs from the stored frequency is sent to the server. Only when
 * LOCATION_FREQ succeeds are the holder, its database row and the label updated, using the value
 * kept in mFrequency. The holder and user come from the intent, and a missing user leads to
 * App.exitToLogin.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.LocationFrequenyDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.textview.SuperTextView;

/**
 * The watch's positioning mode: the frequency that HolderBean.getFrequency holds (0 save, 1 normal,
 * 2 high, 3 track, 4 jsave), chosen in a LocationFrequenyDialog and sent with LOCATION_FREQ. Only
 * an admin may change it; others see it.
 */
public class LocationModeActivity extends BaseActivity {

    /** The modes' names, at their frequency's index. */
    private static final int[] MODES = {R.string.freq_model_save, R.string.freq_model_normal,
            R.string.freq_model_high, R.string.freq_model_track, R.string.freq_model_jsave};

    @ViewInject(R.id.stvLocationFreq)
    private SuperTextView stvLocationFreq;
    private RadioGroup mFreqGroup;
    private LocationFrequenyDialog mDialog;
    private User currentUser;
    private HolderBean mHolderBean;
    /**
     * The frequency last sent, read back by onApiResult when the server confirms it.
     */
    private int mFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = (User) getIntent().getSerializableExtra("current_user");
        if (currentUser == null) {
            App.exitToLogin(this);
            return;
        }
        mHolderBean = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (mHolderBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_location_mode, R.string.set_frag_positioning_mode, true);
        ViewUtils.inject(this);
        // Frequencies outside the table still get a label, through modeIndex.
        stvLocationFreq.setRightString(getString(MODES[modeIndex(mHolderBean.getFrequency())]));
        // Disabling the row keeps non-admins from opening the dialog, and onClick checks again.
        stvLocationFreq.setEnabled(mHolderBean.isAdmin());
        initDialog();
    }

    /** An unknown frequency shows as normal. */
    private static int modeIndex(int frequency) {
        // For example, 7 or -1 give 1, and 3 stays 3.
        return frequency >= 0 && frequency < MODES.length ? frequency : 1;
    }

    private void initDialog() {
        View content = getLayoutInflater().inflate(R.layout.dialog_location_freq, null);
        mFreqGroup = (RadioGroup) content.findViewById(R.id.rg_location_freq);
        for (int i = 0; i < MODES.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1, one above the frequency, so none of them equals the -1 that
            // getCheckedRadioButtonId returns when nothing is checked.
            rb.setId(i + 1);
            rb.setText(MODES[i]);
            mFreqGroup.addView(rb);
        }
        mDialog = new LocationFrequenyDialog(this, R.style.dw_dialog, content);
        content.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        content.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Undoes the offset: the button with id 3 gives frequency 2, and nothing checked
                // gives -1 - 1 = -2, which the test below rejects.
                mFrequency = mFreqGroup.getCheckedRadioButtonId() - 1;
                // Picking the mode already stored sends nothing and shows no progress.
                if (mFrequency >= 0 && mFrequency != mHolderBean.getFrequency()) {
                    ProgressHUD.showProgress(LocationModeActivity.this, R.string.submiting);
                    SWHttpApi.setLocationFreq(LocationModeActivity.this, currentUser.getId(),
                            mHolderBean.getHolderId(), mFrequency);
                }
            }
        });
    }

    @OnClick(R.id.stvLocationFreq)
    public void onClick(View view) {
        if (mHolderBean.isAdmin()) {
            // Preselects the current mode, shown as normal when the frequency is unknown.
            mFreqGroup.check(modeIndex(mHolderBean.getFrequency()) + 1);
            mDialog.show();
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object tag) {
        // Results of other calls are ignored, as are results that arrive once the screen is
        // finishing.
        if (api != ApiEnum.LOCATION_FREQ || isFinishing()) {
            return;
        }
        if (!success) {
            // The stored frequency and the label stay as they were.
            ProgressHUD.dismissProgress(this, false, R.string.message_operation_failed);
            return;
        }
        // Kept in the database, which the watch settings reload from when they resume.
        mHolderBean.setFrequency(mFrequency);
        DBAdapter.updateHolder(this, mHolderBean);
        // mFrequency is between 0 and 4 here, since the dialog only sends values from its buttons,
        // so the MODES lookup stays in range.
        stvLocationFreq.setRightString(getString(MODES[mFrequency]));
        ProgressHUD.dismissProgress(this);
    }
}
