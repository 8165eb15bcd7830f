/*
 * Screens call one of the setContentView variants, which inflate act_base as the frame, place the
 * screen's layout in its content area and bind the title-bar fields. The right-button and head
 * helpers use those fields, so they work only after such a call. API replies arrive through
 * BaseApi.AdvancedCallback, where onFailure and onSuccess both funnel into onApiResult for
 * subclasses to override. Every touch goes to the SwipeBackLayout first, and permission results
 * are handed to EasyPermissions, which answers through onPermissionsGranted and
 * onPermissionsDenied.
 */
package com.brasavel.capsule.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.widget.SwipeBackLayout;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's screens: a title bar (back button, title, right button, head image) above the
 * screen's own layout, and the API callback that hands each reply to onApiResult.
 */
public class BaseActivity extends FragmentActivity implements BaseApi.AdvancedCallback,
        EasyPermissions.PermissionCallbacks {
    /**
     * This is created in onCreate and used by dispatchTouchEvent.
     */
    protected SwipeBackLayout mSwipeBackLayout;
    protected ImageView mLeftImgBtn;
    protected TextView mTitleTv;
    protected View mRightView;
    protected TextView mRightTextBtn;
    protected ImageView mRightImgBtn;
    protected ImageView mHeadImg;
    protected View mUnreadFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mSwipeBackLayout.onTouchEvent(ev);
        // The swipe layout sees each event first, but its result is ignored, so normal dispatch
        // still delivers every touch to the views.
        return super.dispatchTouchEvent(ev);
    }

    public void setContentView(int layoutId, int titleId) {
        // The back button is shown by default.
        setContentView(layoutId, titleId, true);
    }

    public void setContentView(int layoutId, int titleId, boolean showBack) {
        // Inflating with a null parent drops the root's own layout params; MATCH_PARENT params are
        // given when it is added below.
        setContentView(getLayoutInflater().inflate(layoutId, null), titleId, showBack);
    }

    public void setContentView(View content, int titleId, boolean showBack) {
        // Each call replaces the whole window content and rebinds every title-bar field.
        super.setContentView(R.layout.act_base);
        ((ViewGroup) findViewById(R.id.act_base_content)).addView(content,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLeftImgBtn = (ImageView) findViewById(R.id.act_abs_btn_left);
        mTitleTv = (TextView) findViewById(R.id.act_abs_tv_title);
        mRightView = findViewById(R.id.act_abs_btn_right);
        mRightTextBtn = (TextView) findViewById(R.id.act_abs_tv_right);
        mRightImgBtn = (ImageView) findViewById(R.id.act_abs_iv_right);
        mHeadImg = (ImageView) findViewById(R.id.act_abs_iv_head);
        mUnreadFlag = findViewById(R.id.act_abs_unread_flag);
        // A titleId of 0 leaves whatever title act_base holds.
        if (titleId != 0) {
            mTitleTv.setText(titleId);
        }
        // INVISIBLE keeps the button's space in the bar, whereas GONE would not.
        mLeftImgBtn.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        mLeftImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves like system back, so a subclass override of
                // onBackPressed applies to both.
                onBackPressed();
            }
        });
    }

    public void setContentViewWithRightImg(int layoutId, int titleId, int imgId, View.OnClickListener l, boolean showBack) {
        setContentView(layoutId, titleId, showBack);
        // The text is hidden and the image shown, and clicks are still taken by the mRightView
        // container.
        mRightTextBtn.setVisibility(View.GONE);
        mRightImgBtn.setVisibility(View.VISIBLE);
        mRightImgBtn.setImageResource(imgId);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(l);
    }

    public void setContentViewWithRightText(int layoutId, int titleId, int textId, View.OnClickListener l, boolean showBack) {
        setContentView(layoutId, titleId, showBack);
        // Mode 1 shows the text button; see setTitleRightMode.
        setTitleRightMode(1, textId, l);
    }

    public void setContentViewWithHead(int layoutId, int titleId, int headId, View.OnClickListener l) {
        setContentView(layoutId, titleId, true);
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(l);
        mHeadImg.setImageResource(headId);
        mHeadImg.setVisibility(View.VISIBLE);
        // The same listener is set on both the right container and the head image.
        mHeadImg.setOnClickListener(l);
    }

    /** Mode 0 hides the right button; any other mode shows textId on it, clicked into l. */
    public void setTitleRightMode(int mode, int textId, View.OnClickListener l) {
        if (mode == 0) {
            mRightView.setVisibility(View.INVISIBLE);
            // The listener is cleared as well, so the invisible area takes no clicks.
            mRightView.setOnClickListener(null);
        } else {
            setRightBtnText(textId);
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setOnClickListener(l);
        }
    }

    public void setRightBtnText(int textId) {
        mRightTextBtn.setVisibility(View.VISIBLE);
        mRightImgBtn.setVisibility(View.GONE);
        mRightTextBtn.setText(textId);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // setTitle can run before any setContentView variant has bound mTitleTv, hence the null
        // check.
        if (mTitleTv != null) {
            mTitleTv.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    /**
     * The default does nothing, and subclasses override it. rb is null both on failure and when
     * the reply is not a ReturnBean.
     */
    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> rb, Object tag) {
    }

    @Override
    public void onFailure(Exception e, ApiEnum apiInt, Object tag) {
        // The message is whatever the exception carries, which may be null.
        onApiResult(false, e.getMessage(), apiInt, null, tag);
    }

    /** A reply counts as success only when its code is "1"; see BaseApi.SampleCallback. */
    @Override
    public void onSuccess(Object obj, ApiEnum apiInt, Object tag) {
        // rb is null when the reply object is not a ReturnBean.
        ReturnBean<?> rb = obj instanceof ReturnBean ? (ReturnBean<?>) obj : null;
        if (BaseApi.isSuccessResult(obj)) {
            onApiResult(true, rb.getMessage(), apiInt, rb, tag);
        } else if (rb != null) {
            onApiResult(false, rb.getMessage(), apiInt, rb, tag);
        } else {
            // "Json Error" is reported when the reply is not a ReturnBean.
            onApiResult(false, "Json Error", apiInt, null, tag);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding with this as the receiver is what makes EasyPermissions call
        // onPermissionsGranted or onPermissionsDenied here.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onLoading(long total, long current, ApiEnum apiInt, Object tag) {
    }

    @Override
    public void onStart(ApiEnum apiInt, Object tag) {
    }
}
