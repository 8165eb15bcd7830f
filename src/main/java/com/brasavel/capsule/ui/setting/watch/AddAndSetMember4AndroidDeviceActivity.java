/*
 * Edits one contact or follower record that the caller passes in, then hands it back as the
 * activity result. onCreate needs both the member and the holder extras; if either is missing it
 * opens AddCapsuleActivity and closes. The member's type decides what is shown: type 0 shows email
 * only, any other type shows avatar and phone. Save checks the fields that type needs, writes all
 * three fields into the same object and returns it under "holder_family_member".
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.PictureActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.imageview.CircleImageView;

/**
 * 添加或修改设备联系人的界面
 */
public class AddAndSetMember4AndroidDeviceActivity extends PictureActivity {


    /**
     * Read only to check that the caller supplied a holder.
     */
    private HolderBean currentHolder;
    /**
     * The object passed in by the caller; it is edited in place and returned as the result.
     */
    private HolderMembersForBaby2 mHolderMember;


    /**
     * 头像资源
     */
    private int[] defAvatars = {R.drawable.avatar_1_def,
            R.drawable.avatar_1_1, R.drawable.avatar_1_2,
            R.drawable.avatar_1_3, R.drawable.avatar_1_4,
            R.drawable.avatar_1_holder_boy,
            R.drawable.avatar_1_holder_girl};

    @ViewInject(R.id.civAvatar)
    private CircleImageView civAvatar;
    @ViewInject(R.id.cetPhoneNum)
    private CommonEditText cetPhoneNum;
    @ViewInject(R.id.cetEmailAddress)
    private CommonEditText cetEmailAddress;
    @ViewInject(R.id.cetNickname)
    private CommonEditText cetNickname;

    @ViewInject(R.id.btSave)
    private Button btSave;

    @ViewInject(R.id.avatarLayout)
    private RelativeLayout avatarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent data = getIntent();
        mHolderMember = (HolderMembersForBaby2) data.getSerializableExtra("holder_family_member");

        currentHolder = (HolderBean) data.getSerializableExtra("current_holder");


        // Both extras are needed to build the screen, so without them the user is sent to add a
        // capsule and this screen closes before any layout is set.
        if (currentHolder == null || mHolderMember == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            finish();
            return;
        }


        // Type 0 picks the follower titles and any other type the contact titles; a positive
        // familyNumberId means an existing record, so the title says edit, otherwise add. For
        // example, type 1 with id 5 gives edit_contact.
        int title_id = 0;
        if (mHolderMember.getType() == 0) {
            title_id = mHolderMember.getFamilyNumberId() > 0 ? R.string.edit_followr_member : R.string.add_followr_member;
        } else {
            title_id = mHolderMember.getFamilyNumberId() > 0 ? R.string.edit_contact : R.string.add_contact;
        }


        setContentView(R.layout.act_follow_member_add, title_id, true);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // Email can be typed only when adding a record (id 0 or less); for existing records it is
        // fixed.
        cetEmailAddress.getEditText().setFocusable(mHolderMember.getFamilyNumberId() > 0 ? false : true);

        // Type 0 hides avatar and phone and shows email; every other type does the reverse.
        avatarLayout.setVisibility(mHolderMember.getType() == 0 ? View.GONE : View.VISIBLE);
        cetEmailAddress.setVisibility(mHolderMember.getType() == 0 ? View.VISIBLE : View.GONE);

        cetPhoneNum.setVisibility(mHolderMember.getType() == 0 ? View.GONE : View.VISIBLE);

        cetEmailAddress.setText(mHolderMember.getEmail());
        cetPhoneNum.setText(mHolderMember.getMobile());


        cetNickname.setText(mHolderMember.getName());


        // photoFlag indexes the seven default avatars, so it must be 0 to 6.
        GlideUtil.showImage(this, mHolderMember.getPhotoUrl(), civAvatar, defAvatars[mHolderMember.getPhotoFlag()]);
    }


    @Override
    public void handleTakePicture(String path) {
        // The picked path is kept on the member and returned with it when Save succeeds.
        mHolderMember.setPhotoPath(path);
        GlideUtil.showImage(this, path, civAvatar, R.drawable.avatar_1_1);
    }


    /**
     * All three fields are read before the switch, even for avatar clicks, where they go unused.
     */
    @OnClick({R.id.avatarLayout, R.id.civAvatar, R.id.btSave})
    public void onClick(View v) {

        //邮箱
        final String email = cetEmailAddress.getText().toString();
        //昵称
        final String nick_name = cetNickname.getText().toString();
        //手机
        final String mobile = cetPhoneNum.getText().toString();


        switch (v.getId()) {
            case R.id.avatarLayout:
            case R.id.civAvatar:
                showPopupMenu();
                break;
            case R.id.btSave:

                // Type 0 needs an email and type 1 needs a mobile; every type needs a nickname.
                // Other types are checked for nickname only.
                if (mHolderMember.getType() == 0 && StringUtil.isEmpty(email)) {

                    ToastUtil.show(this,R.string.add_member_email_hint);
                    return;
                }

                if (mHolderMember.getType() == 1 && StringUtil.isEmpty(mobile)) {
                    ToastUtil.show(this, R.string.member_no_mobile);
                    return;
                }

                if (StringUtil.isEmpty(nick_name)) {
                    ToastUtil.show(this, R.string.member_no_nickname);
                    return;
                }


                // All three fields are written whatever the type, so a hidden field returns the
                // value it was prefilled with.
                mHolderMember.setEmail(email);
                mHolderMember.setName(nick_name);
                mHolderMember.setMobile(mobile);

                Intent intent = new Intent();

                intent.putExtra("holder_family_member", mHolderMember);
                // The caller gets the same member back under the key it was sent with.
                setResult(RESULT_OK, intent);


                this.finish();
                break;
            default:
                break;
        }
    }
}
