/*
 * A three-button menu that reports the user's choice as a result code and hands back the intent it
 * was started with as the result data. Dismiss returns 1, take picture returns 2 and choose from
 * photos returns 3.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;

public class HeadImageChoiceActivity extends Activity {
    @ViewInject(R.id.button_dismiss)
    private Button dismissButton;

    @ViewInject(R.id.button_choice_from_photo)
    private Button choicePicButton;

    @ViewInject(R.id.button_take_picture)
    private Button takePicButton;
    /**
     * The starting intent, kept so that any extras the caller put in come back unchanged with the
     * result.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_popupmenu);
        ViewUtils.inject(this);
        intent = getIntent();
    }

    @OnClick({R.id.button_dismiss, R.id.button_choice_from_photo, R.id.button_take_picture})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_dismiss:
                // Code 1 is Activity.RESULT_FIRST_USER. Leaving with the back key instead returns
                // RESULT_CANCELED (0), so a caller can tell dismiss and back apart.
                setResult(1, intent);
                finish();
                break;
            case R.id.button_take_picture:
                setResult(2, intent);
                finish();
                break;
            case R.id.button_choice_from_photo:
                setResult(3, intent);
                finish();
                break;
        }

    }
}
