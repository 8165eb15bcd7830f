/*
 * Screen that adds a device contact, edits one, or edits a watch friend. onCreate picks the mode
 * from the intent extras: a friend extra wins, then a member extra, otherwise it adds a new
 * member. The current holder comes from DBAdapter, and its device type string selects the avatar
 * set and which rows show. Type and avatar are chosen in EditTypeActivity and
 * HeadImageChooseActivity, and their answers come back through onActivityResult. Confirm validates
 * the input and returns the edited friend or member as the result.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.EditTextUtils;
import com.brasavel.utils.StringUtil;

public class AddAndSetMemberActivity extends BaseActivity {

    @ViewInject(R.id.emailLayout)
    private LinearLayout emailLayout;

    @ViewInject(R.id.phoneLayout)
    private LinearLayout phoneLayout;




    @ViewInject(R.id.bt_confirm_about_member)
    private Button bt_confirm;


    @ViewInject(R.id.et_phone_number_about_member)
    private EditText mPhoneNumber;


    @ViewInject(R.id.et_nickname_about_member)
    private EditText mNickName;

    @ViewInject(R.id.et_email_about_member)
    private EditText mEmail;


    @ViewInject(R.id.tv_type_about_member)
    private TextView mType;


    @ViewInject(R.id.set_head_layout_about_member)
    private FrameLayout fl_set_head;


    @ViewInject(R.id.set_type_layout_about_member)
    private FrameLayout fl_type;


    @ViewInject(R.id.iv_head_icon_member)
    private ImageView mHeadImage;

    @ViewInject(R.id.type_line)
    private View type_line;

    /**
     * -1 in add mode until a type is chosen; 0 shows the email row and 1 is the phone type. It
     * stays as read when editing a member and stays 0 for a friend.
     */
    private int type;


    /**
     * onActivityResult tells the child answers apart by these result codes, not by the request
     * codes, so the child screens must return 110 or 112.
     */
    public static final String BACK_TYPE = "back_type";
    public static final int TYPE_REQUEST_CODE = 111;
    public static final int TYPE_RESULT_CODE = 112;
    public static final String BACK_IMAGE = "back_image";
    public static final int HEAD_IAMGE_REQUEST_CODE = 109;
    public static final int HEAD_IAMGE_RESULT_CODE = 110;


    /**
     * Used instead of HEAD_ICONS when the device type is "42"; photoFlag must be 0 to 6 to index
     * it.
     */
    public static final int HEAD_ICONS_K15[] = {R.drawable.k15_default,
            R.drawable.k15_father, R.drawable.k15_mother,
            R.drawable.k15_grandfather, R.drawable.k15_grandmother,
            R.drawable.k15_boy, R.drawable.k15_girl};
    private HolderMembersForBaby2 mHolderMember;
    private HolderBean holder;


    /**
     * Index of the chosen avatar in HEAD_ICONS or HEAD_ICONS_K15; it is written back to the member
     * or friend on confirm.
     */
    private int photoFlag;
    /**
     * True when the holder's device type is "18"; it changes the avatar set and the phone rules.
     */
    private boolean isBabyweiK7 = false;
    /**
     * Only in add mode is the chosen type written into the member; edits keep the member's
     * original type.
     */
    private boolean isAdd;
    // 是否在编辑手表好友
    private boolean isWatchFriendSet;


    /**
     * Holds three type labels loaded from resources in onCreate; index 0 or 2 labels type 0,
     * depending on App.hasChat.
     */
    private String[] MEMBER_TYPE;


    private WatchFriendBean mWatchFriendBean;
    /**
     * Replaced by the avatar_2 set for device type "18"; both sets have seven entries.
     */
    private int[] HEAD_ICONS = {R.drawable.avatar_1_def,
            R.drawable.avatar_1_1, R.drawable.avatar_1_2,
            R.drawable.avatar_1_3, R.drawable.avatar_1_4,
            R.drawable.avatar_1_holder_boy,
            R.drawable.avatar_1_holder_girl};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        MEMBER_TYPE = new String[3];
        MEMBER_TYPE[0] = getResources().getString(R.string.member_type0);
        MEMBER_TYPE[1] = getResources().getString(R.string.member_type1);
        MEMBER_TYPE[2] = getResources().getString(R.string.member_type2);
        mHolderMember = (HolderMembersForBaby2) data.getSerializableExtra("holder_family_member");
        mWatchFriendBean = (WatchFriendBean) data.getSerializableExtra("holder_friend");
        holder = DBAdapter.getCurrentHolder(this);
        // Without a current holder the device type cannot be read, so the user is sent to add a
        // capsule and this screen closes before any layout is set.
        if (holder == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            finish();
            return;
        }
        isBabyweiK7 = "18".equals(holder.getDevicetype());
        if (isBabyweiK7) {
            HEAD_ICONS = new int[]{R.drawable.avatar_2_def,
                    R.drawable.avatar_2_1, R.drawable.avatar_2_2,
                    R.drawable.avatar_2_3, R.drawable.avatar_2_4,
                    R.drawable.avatar_2_holder_boy,
                    R.drawable.avatar_2_holder_girl};
        }
        boolean is_K15 = "42".equals(holder.getDevicetype());
        // Friend edit is tested first, so a friend extra wins even if a member extra is also
        // present.
        if (mWatchFriendBean != null) {
            isWatchFriendSet = true;

            setContentView(R.layout.act_follow_member_modify, R.string.watch_friend_edit, true);
            ViewUtils.inject(this);
            fl_type.setVisibility(View.GONE);
            type_line.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            // Device type "41" hides the avatar row when editing a friend.
            if ("41".equals(holder.getDevicetype()))
                fl_set_head.setVisibility(View.GONE);
            bt_confirm.setText(R.string.member_save_update);

            if (is_K15) {
                mHeadImage.setImageResource(HEAD_ICONS_K15[mWatchFriendBean.getPhotoFlag()]);
            } else {

                mHeadImage.setImageResource(HEAD_ICONS[mWatchFriendBean.getPhotoFlag()]);
            }

            mNickName.setText(mWatchFriendBean.getNick());

            // Puts the cursor after the existing nickname so typing appends to it.
            mNickName.setSelection(mNickName.getText().length());
            mPhoneNumber.setText(mWatchFriendBean.getMobile());
            // A friend's phone number is shown but cannot be edited.
            mPhoneNumber.setFocusable(false);
            photoFlag = mWatchFriendBean.getPhotoFlag();//记录头像

        } else if (mHolderMember != null) {


            isAdd = false;

            isWatchFriendSet = false;

            setContentView(R.layout.act_follow_member_modify, R.string.edit_member, true);
            ViewUtils.inject(this);
            type = mHolderMember.getType();

            // Type 0 is labeled MEMBER_TYPE[2] when App.hasChat is false for the device and
            // MEMBER_TYPE[0] otherwise; type 1 uses MEMBER_TYPE[1]; other types leave the label
            // unset.
            if (mHolderMember.getType() == 0) {//0=email follower

                if (!App.hasChat(holder.getDevicetype()))
                    mType.setText(MEMBER_TYPE[2]);
                else
                    mType.setText(MEMBER_TYPE[0]);
            } else if (mHolderMember.getType() == 1)
                mType.setText(MEMBER_TYPE[1]);

            photoFlag = mHolderMember.getPhotoFlag();//记录头像

            emailLayout.setVisibility(mHolderMember.getType() == 0 ? View.VISIBLE : View.GONE);

            //限定手机界面
            phoneLayout.setVisibility(View.VISIBLE);

            mEmail.setText(mHolderMember.getEmail());
            mPhoneNumber.setText(mHolderMember.getMobile());

            // When editing, the type row is not clickable, so the type cannot change.
            fl_type.setClickable(false);
            mEmail.setFocusable(false);
            mEmail.setTextColor(getResources().getColor(R.color.text_grey));
            // && binds before ||, so the phone is editable on every device other than "18", and on
            // "18" only for type 1; type 0 on "18" is locked and greyed.
            if (mHolderMember.getType() == 1 && isBabyweiK7 || !isBabyweiK7){
                mPhoneNumber.setFocusable(true);
            } else {
                mPhoneNumber.setFocusable(false);
                mPhoneNumber.setTextColor(getResources().getColor(
                        R.color.text_grey));
            }

            bt_confirm.setText(R.string.member_save_update);
            mNickName.setText(mHolderMember.getName());
            mNickName.setSelection(mNickName.getText().length());

            if (is_K15) {
                mHeadImage.setImageResource(HEAD_ICONS_K15[mHolderMember.getPhotoFlag()]);
            } else {

                mHeadImage.setImageResource(HEAD_ICONS[mHolderMember.getPhotoFlag()]);
            }
            fl_type.setOnClickListener(null);
        } else {

            isWatchFriendSet = false;


            if (isBabyweiK7) {
                // New members start on avatar index 1 for device type "18" and on index 0
                // otherwise.
                photoFlag = 1;
            } else {
                photoFlag = 0;
            }

            mHolderMember = new HolderMembersForBaby2();
            mHolderMember.setPhotoFlag(photoFlag);


            isAdd = true;
            setContentView(R.layout.act_follow_member_modify, R.string.set_add_number, true);
            ViewUtils.inject(this);


            bt_confirm.setText(R.string.member_confirm_add);
            if (is_K15) {
                mHeadImage.setImageResource(HEAD_ICONS_K15[photoFlag]);
            } else
                mHeadImage.setImageResource(HEAD_ICONS[photoFlag]);
            // -1 makes confirm refuse until a type is picked through EditTypeActivity.
            type = -1;


            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the limits are applied again each time the screen returns.
        EditTextUtils.limitInput(mNickName);
        EditTextUtils.limitInput(mPhoneNumber);
    }

    @OnClick({R.id.bt_confirm_about_member, R.id.set_type_layout_about_member, R.id.set_head_layout_about_member,R.id.civ_right})
    public void onClick(View v) {
        // Built for every click but used only by the confirm branch.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.set_type_layout_about_member:
                Intent intentR = new Intent(this, EditTypeActivity.class);
                intentR.putExtra("type", type);
                startActivityForResult(intentR, TYPE_REQUEST_CODE);
                break;
            case R.id.bt_confirm_about_member:
                if (type == -1) {
                    Toast.makeText(this, getResources().getString(R.string.member_no_choose_type), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mNickName.getText() == null || mNickName.getText().toString().equals("") ) {
                    Toast.makeText(this, getResources().getString(R.string.member_no_nickname), Toast.LENGTH_SHORT).show();
                    return;
                }


                // Same precedence as in onCreate: the phone is required unless the device is "18"
                // and the type is not 1.
                if ((type == 1 && isBabyweiK7 || !isBabyweiK7) && StringUtil.isEmpty(mPhoneNumber.getText().toString())){
	                Toast.makeText(this, getResources().getString(R.string.member_no_mobile), Toast.LENGTH_SHORT).show();
	                return;
                }
                // Email is required only for type 0, and never when editing a watch friend.
                if (type == 0 && (mEmail.getText() == null || mEmail.getText().toString().equals("")) && !isWatchFriendSet) {
                    Toast.makeText(this, getResources().getString(R.string.add_member_email_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A friend edit returns only the new avatar and nickname; the phone was locked.
                if (isWatchFriendSet) {//设置关注人
                    mWatchFriendBean.setPhotoFlag(photoFlag);
                    mWatchFriendBean.setNick(mNickName.getText().toString());
                    intent.putExtra("holder_friend", mWatchFriendBean);
                    setResult(RESULT_OK, intent);
                } else {//这里分为修改和添加, 设置关注人不需要用到普通联系人
                    // Only a new member takes the chosen type; an edited member keeps its own.
                    if (isAdd) {
                        mHolderMember.setType(type);
                    }
                    mHolderMember.setMobile(mPhoneNumber.getText().toString());
                    mHolderMember.setPhotoFlag(photoFlag);
                    mHolderMember.setName(mNickName.getText().toString());
                    // The email is written even when its row is hidden, so a member that is not
                    // type 0 returns whatever the field holds.
                    mHolderMember.setEmail(mEmail.getText().toString());
                    intent.putExtra("holder_family_member", mHolderMember);
                    setResult(RESULT_OK, intent);
                }

                finish();
                break;
            case R.id.set_head_layout_about_member:
                Intent intent1 = new Intent(this, HeadImageChooseActivity.class);
                // The child screen gets the current avatar index and the "18" flag, which is
                // likely needed to show the matching avatar set.
                intent1.putExtra("HeadImage", photoFlag);
                intent1.putExtra("isBabyweiK7", isBabyweiK7);
                startActivityForResult(intent1, HEAD_IAMGE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null on RESULT_CANCELED. Returning here keeps data from being
        // dereferenced.
        if(resultCode == RESULT_CANCELED)
            return;
        // The switch is on resultCode; requestCode is not checked.
        switch (resultCode) {
            case HEAD_IAMGE_RESULT_CODE:

                // Falls back to index 0 if the extra is missing, then shows the avatar from the
                // set that matches the device type.
                photoFlag = data.getIntExtra(BACK_IMAGE, 0);
                if ("42".equals(holder.getDevicetype())) {
                    mHeadImage.setImageResource(HEAD_ICONS_K15[photoFlag]);
                } else {
                    mHeadImage.setImageResource(HEAD_ICONS[photoFlag]);
                }
                break;
            case TYPE_RESULT_CODE:

                // A missing extra gives type 0, which shows the email row.
                type = data.getIntExtra(BACK_TYPE, 0);
                emailLayout.setVisibility(type == 0 ? View.VISIBLE : View.GONE);

                //限定手机界面
                phoneLayout.setVisibility(type == 1 && isBabyweiK7 || !isBabyweiK7 || type == -1? View.VISIBLE : View.GONE);

                if (type == 0) {
                    if (!App.hasChat(holder.getDevicetype()))
                        mType.setText(MEMBER_TYPE[2]);
                    else
                        mType.setText(MEMBER_TYPE[0]);
                } else if (type == 1)
                    mType.setText(MEMBER_TYPE[1]);
                break;

            default:
                break;
        }
    }

}
