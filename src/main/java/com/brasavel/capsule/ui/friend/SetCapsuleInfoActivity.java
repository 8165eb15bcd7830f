/*
 * Screen state collects into holderDetailBean as each picker returns, while holder carries the id
 * and device type passed on to RelationActivity. Save checks the SIM number and name, then chains
 * two requests through onApiResult: the SIM goes out only after the details succeed, and any
 * failure stops the chain with a failure message. The relation returns through onActivityResult
 * and the avatar path through handleTakePicture.
 */
package com.brasavel.capsule.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.watch.RelationActivity;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.widget.DateWindow;
import com.brasavel.widget.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The new watch's information, after binding it: the new admin fills in the wearer's details with
 * the pickers of HolderBaseInfoActivity and saves them with ADD_HOLDER_INFO, then the watch's SIM
 * number with UPDATE_SIM, and the main screen opens.
 */
public class SetCapsuleInfoActivity extends PictureActivity implements View.OnClickListener {
    /**
     * Request code for the relation picker, checked in onActivityResult.
     */
    public static final int REQUEST_RELATION = 0x7d1;

    @ViewInject(R.id.avatar)
    private ImageView avatarView;
    @ViewInject(R.id.name)
    private EditText ed_name;
    @ViewInject(R.id.phone_number)
    private EditText etPhoneNumber;
    @ViewInject(R.id.birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_sex)
    private TextView tv_Sex;
    @ViewInject(R.id.tv_height)
    private TextView tv_height;
    @ViewInject(R.id.tv_weight)
    private TextView tv_weight;
    @ViewInject(R.id.tv_grade)
    private TextView tv_grade;
    @ViewInject(R.id.tv_relation)
    private TextView tv_relation;

    /**
     * Final: every picker writes into this one bean, which is what save sends.
     */
    private final HolderDetailBean holderDetailBean = new HolderDetailBean();
    /**
     * Passed to RelationActivity as "holderbean"; only its id and device type are set here.
     */
    private HolderBean holder = new HolderBean();
    private DateWindow dateWin;
    /**
     * Local path of the chosen avatar, or null if none was picked.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right-hand button is wired to this listener; onClick's act_abs_btn_right case
        // handles it.
        setContentViewWithRightText(R.layout.act_holder_settings, R.string.add_monitor, R.string.save, this, true);
        // Must follow the setContentView call above, since the @ViewInject fields are looked up in
        // that layout and are null until then.
        ViewUtils.inject(this);
        // A missing extra gives id 0 and device type "0".
        long holderId = getIntent().getLongExtra(AddCapsuleVerifyActivity.EXTRA_HOLDER_ID, 0);
        String deviceType = String.valueOf(getIntent().getIntExtra(AddCapsuleVerifyActivity.EXTRA_DEVICE_TYPE, 0));
        holder.setHolderId(holderId);
        holder.setDevicetype(deviceType);
        holderDetailBean.setHolderId(holderId);
        // The same rows as on HolderBaseInfoActivity for this device type.
        boolean candy = App.isCandy(deviceType);
        findViewById(R.id.ll_height).setVisibility(candy ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_weight).setVisibility(candy ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_grade).setVisibility(candy ? View.GONE : View.VISIBLE);
        findViewById(R.id.holder_detail_line).setVisibility(candy ? View.GONE : View.VISIBLE);
        // The relation row shows only for non-candy first-generation types.
        findViewById(R.id.ll_relationship).setVisibility(!candy && App.isGen1(deviceType) ? View.VISIBLE : View.GONE);

        dateWin = new DateWindow(this, DateWindow.BIRTHDAY_YEAR_VALUE);
        dateWin.setDataListener(new DateWindow.DataListener() {
            @Override
            public void setData(String data) {
                // An empty pick changes nothing.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    // A birthday later than now is refused; text that fails to parse is logged and
                    // still stored.
                    if (new SimpleDateFormat("yyyy-MM-dd").parse(data).getTime() > System.currentTimeMillis()) {
                        ToastUtil.show(SetCapsuleInfoActivity.this, R.string.birthday_after_today);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holderDetailBean.setBirthday(data);
                tv_birthday.setText(data);
            }
        });
    }

    /**
     * xUtils binds clicks on these ids to onClick; the save button reaches it through the listener
     * given in onCreate instead.
     */
    @OnClick({R.id.ll_avatar, R.id.birthday_button, R.id.layout_Sex, R.id.ll_height, R.id.ll_weight,
            R.id.ll_grade, R.id.ll_relationship})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_avatar:
                showPopupMenu();
                break;
            case R.id.birthday_button:
                dateWin.show(holderDetailBean.getBirthday());
                break;
            case R.id.layout_Sex:
                // The int is the picker kind, matched in MyChooseDialog.onResult: 1 height, 2
                // weight, 4 grade, 5 sex.
                new MyChooseDialog(this, 5).show();
                break;
            case R.id.ll_height:
                new MyChooseDialog(this, 1).show();
                break;
            case R.id.ll_weight:
                new MyChooseDialog(this, 2).show();
                break;
            case R.id.ll_grade:
                new MyChooseDialog(this, 4).show();
                break;
            case R.id.ll_relationship:
                // need_save=false: the relation comes back here and is saved with everything else.
                Intent intent = new Intent(this, RelationActivity.class);
                intent.putExtra(RelationActivity.EXTRA_NEED_SAVE, false);
                // The current relation goes along too and is null until one has been picked.
                intent.putExtra("holderbean", holder);
                intent.putExtra(RelationActivity.EXTRA_RELATION, holderDetailBean.getRelation());
                startActivityForResult(intent, REQUEST_RELATION);
                break;
            case R.id.act_abs_btn_right:
                save();
                break;
        }
    }

    private void save() {
        // The SIM check comes first, so its hint wins when both fields are empty.
        if (StringUtil.isEmpty(etPhoneNumber.getText().toString())) {
            ToastUtil.show(this, R.string.set_capsuleinfo_sim_hint);
            return;
        }
        if (StringUtil.isEmpty(ed_name.getText().toString().trim())) {
            ToastUtil.show(this, R.string.name_null_value_remide);
            return;
        }
        holderDetailBean.setName(ed_name.getText().toString().trim());
        // The monitor id is the logged-in user's id, read at save time.
        holderDetailBean.setMonitorId(App.getUser(this).getId());
        // Null when no photo was taken or chosen.
        holderDetailBean.setAvatar(mCurrentPhotoPath);
        // The progress stays up until onApiResult dismisses it on UPDATE_SIM or on a failure.
        ProgressHUD.showProgress(this, R.string.processing);
        SWHttpApi.addHolderInfo(this, holderDetailBean);
    }

    @Override
    public void handleTakePicture(String path) {
        // The picture is previewed now; the path is sent with the next save.
        mCurrentPhotoPath = path;
        GlideUtil.showImage(this, path, avatarView, R.drawable.head_iamge_bg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the relation unchanged.
        if (requestCode == REQUEST_RELATION && resultCode == RESULT_OK && data != null) {
            int relation = data.getIntExtra(RelationActivity.EXTRA_RELATION, -1);
            String[] array = getResources().getStringArray(R.array.add_capsule_relation);
            // Only an index inside add_capsule_relation is kept, stored as its decimal string and
            // shown by its label, e.g. 2 becomes "2" with array[2] on screen.
            if (relation >= 0 && relation < array.length) {
                holderDetailBean.setRelation(String.valueOf(relation));
                tv_relation.setText(array[relation]);
            }
        }
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object tag) {
        // Either request failing ends the chain here; the entered values stay, so save can be
        // pressed again.
        if (!success) {
            ProgressHUD.dismissProgress(this, false, getString(R.string.submit_failure));
            return;
        }
        switch (api) {
            case ADD_HOLDER_INFO:
                // Runs only after the details are stored; the SIM number is read again from the
                // field, untrimmed.
                SWHttpApi.updateSim(this, holderDetailBean.getHolderId(), etPhoneNumber.getText().toString());
                break;
            case UPDATE_SIM:
                ProgressHUD.dismissProgress(this);
                // The main screen opens only once both requests have succeeded.
                App.startMain(this, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the date popup so it is not left attached to a finishing window.
        if (dateWin.isShowing()) {
            dateWin.dismiss();
        }
        super.onDestroy();
    }

    private class MyChooseDialog extends ChooseDialog {

        MyChooseDialog(Context context, int kind) {
            super(context, kind);
        }

        @Override
        protected void onResult(int kind, String text, int position) {
            switch (kind) {
                case 1: // height, kept as the number
                    tv_height.setText(text);
                    // E.g. "150 cm" is stored as "150"; text without the suffix is stored as
                    // shown.
                    holderDetailBean.setHeight(text.replace(" cm", ""));
                    break;
                case 2: // weight
                    tv_weight.setText(text);
                    holderDetailBean.setWeight(text.replace(" kg", ""));
                    break;
                case 4: // grade, kept as its position in add_capsule_grade
                    tv_grade.setText(text);
                    holderDetailBean.setGrade(String.valueOf(position));
                    break;
                case 5: // sex
                    tv_Sex.setText(text);
                    // Any label other than add_capsule_w is stored as "male".
                    holderDetailBean.setGender(getString(R.string.add_capsule_w).equals(text) ? "woman" : "male");
                    break;
            }
        }
    }
}
