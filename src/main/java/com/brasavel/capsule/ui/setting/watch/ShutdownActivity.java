/*
 * Shows and changes one on/off setting for a device holder. onCreate needs both a User and a
 * HolderBean from the Intent, then wires the checkbox and asks the server for the holder's
 * parameters. A GET_DEVICE_PARAMS reply sets the box from isProhibitShutdown, and every change of
 * the box is sent back through setHolderParam.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderSetting;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ProgressHUD;

public class ShutdownActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


  @ViewInject(R.id.shutdown_chk_onoff)
  private CheckBox checkBox;

  private HolderBean currentHolder;
  private User currentUser;
  private boolean prohibitShutdown;

  public boolean isProhibitShutdown() {
    return prohibitShutdown;
  }

  public void setProhibitShutdown(boolean prohibitShutdown) {
    this.prohibitShutdown = prohibitShutdown;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //1、 获取数据
    currentUser = (User) getIntent().getSerializableExtra("current_user");
    // Without a user the app goes back to login, and without a holder only this screen closes. In
    // both cases return stops before the layout is set, so no views are injected.
    if (currentUser == null) {
      App.exitToLogin(this);
      return;
    }

    currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
    if (currentHolder == null) {
      finish();
      return;
    }

    //2、加载视图
    setContentView(R.layout.act_shutdown, R.string.shutdown_menue, true);
    ViewUtils.inject(this);

    checkBox.setOnCheckedChangeListener(this);

    //3、获取禁止关机状态数据
    SWHttpApi.getHolderParams(this, currentUser.getId(), currentHolder.getHolderId());
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Sends parameter number 7 with the new state. The listener is attached before the server
    // reply arrives, so when loaded data changes the box, this call also fires with that value.
    SWHttpApi.setHolderParam(this, currentUser.getId(), currentHolder.getHolderId(), 7, isChecked, null);
  }


  @Override
  public void onApiResult(boolean success, String statusDesc, ApiEnum api, ReturnBean<?> returnBean, Object extras) {
    // Only GET_DEVICE_PARAMS results are read on success. Any failure closes the progress with the
    // server message, or with the generic network error when there is no body.
    if (success) {
      ProgressHUD.dismissProgress(this);
      switch (api) {
        case GET_DEVICE_PARAMS:
          HolderSetting holderSetting = (HolderSetting) returnBean.getObject();
          checkBox.setChecked(holderSetting.isProhibitShutdown());
          break;
      }
    } else {
      if (returnBean != null) {
        ProgressHUD.dismissProgress(ShutdownActivity.this, false, returnBean.getMessage());
      } else {
        ProgressHUD.dismissProgress(ShutdownActivity.this, false, R.string.unknown_network_error);

      }
    }
  }


}
