/*
 * Keeps the watch's known Wi-Fi networks in step with the server and offers the phone's scanned
 * networks as a source for new entries. Every add or edit goes through one dialog, showEditor,
 * which sends the network to saveHolderWifi. Server results rebuild mWifis, and after each
 * successful result mWifiAdapter is filled again from mWifis, so the row positions always index
 * mWifis.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.WiFiInfo;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ConfirmDialog;
import com.brasavel.widget.MessageDialog;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Wi-Fi networks the watch knows. A network the phone sees, or one typed after the title
 * button, is added with its password; a tap changes a known one's password and a long press
 * deletes it.
 */
public class WiFiSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.wifi_list)
    private ListView mWifiListView;

    @ViewInject(R.id.wifi_scan_list)
    private ListView mScanListView;

    /**
     * Rows in mWifiAdapter are in this list's order, and the click handlers rely on that to index
     * it.
     */
    private final List<WiFiInfo> mWifis = new ArrayList<WiFiInfo>();
    /**
     * This is filled once, in showScan during onCreate. It is not refreshed later.
     */
    private final List<WiFiInfo> mScanned = new ArrayList<WiFiInfo>();
    private ArrayAdapter<String> mWifiAdapter;
    private long mHolderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_wifi_setting, R.string.wifi_setting, R.string.wifi_add, this, true);
        ViewUtils.inject(this);
        // The holder is checked only after the layout is set. Without one the screen closes before
        // any request is made.
        HolderBean holder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (holder == null) {
            finish();
            return;
        }
        mHolderId = holder.getHolderId();
        mWifiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mWifiListView.setAdapter(mWifiAdapter);
        mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A known network has a wifiId, so its name is locked in the editor.
                showEditor(mWifis.get(position));
            }
        });
        mWifiListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new ConfirmDialog(WiFiSettingActivity.this, R.string.wifi_delete_confirm, R.string.sos_number_delete) {
                    @Override
                    public void onConfirm() {
                        dismiss();
                        // The captured position indexes mWifis. The DELETE_HOLDER_WIFI result
                        // carries the full list, which replaces mWifis.
                        SWHttpApi.deleteHolderWifi(WiFiSettingActivity.this, mHolderId,
                                mWifis.get(position).getWifiId());
                    }
                }.show();
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        showScan();
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getHolderWifiList(this, mHolderId);
    }

    /** The networks the phone sees, strongest first. */
    private void showScan() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing manager or missing results give an empty list instead of a failure.
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
            WiFiInfo info = new WiFiInfo(result);
            // Entries with no SSID are skipped, as are entries equal to one already kept.
            if (!TextUtils.isEmpty(info.getSsid()) && !mScanned.contains(info)) {
                mScanned.add(info);
            }
        }
        // Sorted by WiFiInfo's own ordering, before the adapter is filled, so rows and mScanned
        // share positions.
        Collections.sort(mScanned);
        for (WiFiInfo info : mScanned) {
            adapter.add(info.getSsid());
        }
        mScanListView.setAdapter(adapter);
        mScanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mScanned, because the adapter was filled from it after
                // sorting.
                showEditor(mScanned.get(position));
            }
        });
    }

    /** The title button adds a typed network. */
    @Override
    public void onClick(View v) {
        // A blank WiFiInfo has wifiId 0, so its name field stays editable.
        showEditor(new WiFiInfo());
    }

    /** A known network (with a wifiId) keeps its name; a new one must not share a known one's. */
    private void showEditor(final WiFiInfo wifi) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_edit, null);
        final EditText ssid = (EditText) view.findViewById(R.id.wifi_edit_ssid);
        final EditText password = (EditText) view.findViewById(R.id.wifi_edit_password);
        ssid.setText(wifi.getSsid());
        // Only a network with no wifiId, which means not yet saved, may have its name typed.
        ssid.setEnabled(wifi.getWifiId() == 0);
        password.setText(wifi.getPassword());
        final MessageDialog dialog = new MessageDialog(this, R.style.dw_dialog, view);
        view.findViewById(R.id.wifi_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.wifi_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new object is built so that a cancelled or rejected edit leaves the listed
                // entry untouched. The last argument is true when the password field is empty.
                WiFiInfo edited = new WiFiInfo(wifi.getMac(), wifi.getSignalLevel(), ssid.getText().toString().trim(),
                        password.getText().length() == 0);
                edited.setWifiId(wifi.getWifiId());
                edited.setPassword(password.getText().toString());
                if (TextUtils.isEmpty(edited.getSsid())) {
                    ToastUtil.show(WiFiSettingActivity.this, R.string.wifi_ssid_hint);
                    return;
                }
                // The duplicate check applies only to new networks and uses WiFiInfo equality.
                if (edited.getWifiId() == 0 && mWifis.contains(edited)) {
                    ToastUtil.show(WiFiSettingActivity.this, R.string.wifi_exists);
                    return;
                }
                dialog.dismiss();
                ProgressHUD.showProgress(WiFiSettingActivity.this, R.string.saving);
                // onApiResult treats the tag of the ADD or UPDATE result as this saved WiFiInfo.
                SWHttpApi.saveHolderWifi(WiFiSettingActivity.this, mHolderId, edited);
            }
        });
        dialog.show();
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum method, ReturnBean<?> ret, Object tag) {
        if (isFinishing()) {
            return;
        }
        if (!success) {
            // On failure the server's msg is shown, and the list stays as it was.
            ProgressHUD.dismissProgress(this, false, msg);
            return;
        }
        ProgressHUD.dismissProgress(this);
        switch (method) {
            case GET_HOLDER_WIFI_LIST:
            case DELETE_HOLDER_WIFI:
                mWifis.clear();
                // Both a load and a delete return the full list, which replaces mWifis.
                mWifis.addAll((List<WiFiInfo>) ret.getObject());
                break;
            case ADD_HOLDER_WIFI:
                WiFiInfo added = (WiFiInfo) tag;
                // The server returns the new id as a Number. Storing it lets the entry be edited
                // or deleted later.
                added.setWifiId(((Number) ret.getObject()).longValue());
                mWifis.add(added);
                break;
            case UPDATE_HOLDER_WIFI:
                WiFiInfo updated = (WiFiInfo) tag;
                // Replaces every entry with the same wifiId. Positions stay unchanged.
                for (int i = 0; i < mWifis.size(); i++) {
                    if (mWifis.get(i).getWifiId() == updated.getWifiId()) {
                        mWifis.set(i, updated);
                    }
                }
                break;
            default:
                break;
        }
        // Rebuilt after every successful result, so the rows keep mWifis' order.
        mWifiAdapter.clear();
        for (WiFiInfo wifi : mWifis) {
            mWifiAdapter.add(wifi.getSsid());
        }
    }
}
