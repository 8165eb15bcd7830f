/*
 * Asks for confirmation, then requests a remote restart of the current holder's watch. onCreate
 * needs a User and a HolderBean from the intent. Without the user it sends the app to login, and
 * without the holder it closes; only after both checks does it build the layout and the dialog.
 * Tapping the row opens the dialog, and its OK button sends SWHttpApi.remoteRestart and shows
 * progress. onApiResult then dismisses the progress with a success toast or an error.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;

public class RemoteRestartActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.remote_restart_linear)
	private LinearLayout remoteRestartLiner;
	private CustomAlertDialog restartDialog;
	private User currentUser;
	private HolderBean currentHolder;

	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		currentUser = (User) this.getIntent().getSerializableExtra(
				"current_user");
		if (currentUser == null) {
			// 跳转到登录页面
			App.exitToLogin(this);
			// Returning before setContentView means injection, the dialog and the click listener
			// are never set up without a user.
			return;
		}
		currentHolder = (HolderBean) this.getIntent().getSerializableExtra(
				"current_holder");
		if (currentHolder == null) {
			finish();
			return;
		}
		setContentView(R.layout.remote_restart_activity,
				R.string.remote_restart, true);
		ViewUtils.inject(this);
		initDialog();
		remoteRestartLiner.setOnClickListener(this);
	}

	@Override
	public void onApiResult(boolean success, String message, ApiEnum api,
			ReturnBean<?> returnObj, Object extra) {
		if (success) {
			ProgressHUD.dismissProgress(this);
			switch (api) {
			case REMOTE_RESTART_WATCH:// 远程重启成功
				ToastUtil.showText(this, R.string.sucess);
				break;
			default:
				break;
			}

		} else {
			// A server message in the response wins; with no response body, a generic network
			// error is shown.
			if (returnObj != null) {
				ProgressHUD.dismissProgress(this, false,
						returnObj.getMessage());
			} else {
				ProgressHUD.dismissProgress(this, false,
						R.string.unknown_network_error);
			}

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.remote_restart_linear:// 远程重启
			restartDialog.show();
			break;

		default:
			break;
		}
	}

	private void initDialog() {
		restartDialog = new CustomAlertDialog(this) {

			@Override
			public void onRightBtnClick() {
				restartDialog.dismiss();
				// currentUser and currentHolder are both non-null here, because onCreate returns
				// before initDialog when either is missing.
				SWHttpApi.remoteRestart(RemoteRestartActivity.this,
						currentUser.getId(), currentHolder.getHolderId(), 2);
				ProgressHUD.showProgress(RemoteRestartActivity.this,
						R.string.loading);
			}
		};
		restartDialog.setCusTitle(R.string.restart_title)
				.setMsg(R.string.restart_descritption)
				.setLeftBtnText(R.string.cancel)
				.setRightBtnText(R.string.ok);
	}
}
