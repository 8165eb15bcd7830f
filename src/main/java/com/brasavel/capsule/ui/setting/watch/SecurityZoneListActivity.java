/*
 * Loads a watch's safe zones from GET_SECURITY_ZONE into mZones and shows them with ZoneAdapter,
 * an inner adapter that reads the same list. Loading happens in onResume, so the list is fetched
 * on first show and again after returning from SecurityZoneSetActivity. Switch toggles and deletes
 * go to the server straight away and are never applied locally. A success triggers a fresh load,
 * and a failure redraws the rows from the unchanged beans.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.widget.ConfirmDialog;
import com.brasavel.widget.ProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The watch's safe zones. A tap opens one in SecurityZoneSetActivity; an admin adds one with the
 * title button, switches one on or off and deletes one with a long press. The list reloads
 * whenever the screen comes back.
 */
public class SecurityZoneListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.sec_zone_list)
    private ListView mListView;

    /**
     * Final and shared with ZoneAdapter. It is cleared and refilled in place, so the adapter
     * always sees the current list.
     */
    private final List<SecurityZoneBean> mZones = new ArrayList<SecurityZoneBean>();
    private ZoneAdapter mAdapter;
    private HolderBean mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (mHolder == null) {
            finish();
            return;
        }
        // Only an admin gets the add text in the title, wired to onClick here.
        if (mHolder.isAdmin()) {
            setContentViewWithRightText(R.layout.act_security_zone_list, R.string.security_setting,
                    R.string.security_zone_add, this, true);
        } else {
            setContentView(R.layout.act_security_zone_list, R.string.security_setting, true);
        }
        ViewUtils.inject(this);
        mAdapter = new ZoneAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SecurityZoneListActivity.this, SecurityZoneSetActivity.class);
                intent.putExtra(SecurityZoneSetActivity.EXTRA_HOLDER, mHolder);
                // The zone is passed as an extra. Edits reach this list only through the reload in
                // onResume.
                intent.putExtra(SecurityZoneSetActivity.EXTRA_ZONE, mZones.get(position));
                startActivity(intent);
            }
        });
        // Non-admins get no long-press listener at all, so they cannot delete.
        if (mHolder.isAdmin()) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    new ConfirmDialog(SecurityZoneListActivity.this, R.string.security_zone_delete_confirm,
                            R.string.sos_number_delete) {
                        @Override
                        public void onConfirm() {
                            dismiss();
                            // No progress is shown; the DELETE_SECURITY_ZONE result triggers a
                            // reload.
                            SWHttpApi.deleteSecurityZone(SecurityZoneListActivity.this, mHolder.getHolderId(),
                                    mZones.get(position).getBarrierId());
                        }
                    }.show();
                    // Returning true consumes the long press, so the item click does not also open
                    // the zone.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate loads nothing itself, so this call covers the first show as well.
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getSecurityZone(this, mHolder.getHolderId());
    }

    /** The title button adds a zone. */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, SecurityZoneSetActivity.class);
        intent.putExtra(SecurityZoneSetActivity.EXTRA_HOLDER, mHolder);
        startActivity(intent);
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum method, ReturnBean<?> ret, Object tag) {
        if (isFinishing()) {
            return;
        }
        // This branch runs for any failed call, including a failed load.
        if (!success) {
            ProgressHUD.dismissProgress(this, false, msg);
            // A switch that the server did not take goes back.
            mAdapter.notifyDataSetChanged();
            return;
        }
        ProgressHUD.dismissProgress(this);
        switch (method) {
            case GET_SECURITY_ZONE:
                mZones.clear();
                mZones.addAll((List<SecurityZoneBean>) ret.getObject());
                mAdapter.notifyDataSetChanged();
                break;
            case OPERATE_SECURITY_ZONE:
            case DELETE_SECURITY_ZONE:
                // The list is reloaded quietly, with no progress shown.
                SWHttpApi.getSecurityZone(this, mHolder.getHolderId());
                break;
            default:
                break;
        }
    }

    /**
     * Reads mZones directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ZoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mZones.size();
        }

        @Override
        public SecurityZoneBean getItem(int position) {
            return mZones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SecurityZoneListActivity.this)
                        .inflate(R.layout.listitem_security_zone, parent, false);
            }
            // The radius is cut to a whole number for display, so 150.7 shows as 150 followed by
            // the unit string.
            final SecurityZoneBean zone = getItem(position);
            ((ImageView) convertView.findViewById(R.id.sec_zone_item_icon)).setImageResource(
                    zone.isHome(SecurityZoneListActivity.this) ? R.drawable.icon_sec_zone_2 : R.drawable.icon_sec_zone_1);
            ((TextView) convertView.findViewById(R.id.sec_zone_item_name)).setText(zone.getRailName());
            ((TextView) convertView.findViewById(R.id.sec_zone_item_address)).setText(String.format(Locale.getDefault(),
                    "%s  %d%s", zone.getAddress(), (int) zone.getRadius(), getString(R.string.mile)));
            // For example, weekTime 1010000 appends days[0] and days[2] after the hours. A null
            // string adds no days, and at most the first 7 characters are read.
            StringBuilder time = new StringBuilder(zone.getStartHours() + "-" + zone.getEndHours());
            String[] days = getResources().getStringArray(R.array.week_days_short);
            for (int i = 0; zone.getWeekTime() != null && i < zone.getWeekTime().length() && i < 7; i++) {
                if (zone.getWeekTime().charAt(i) == '1') {
                    time.append(' ').append(days[i]);
                }
            }
            ((TextView) convertView.findViewById(R.id.sec_zone_item_time)).setText(time);
            Switch on = (Switch) convertView.findViewById(R.id.sec_zone_item_switch);
            // The old listener is removed first. Otherwise setChecked on a recycled row would fire
            // it and send a request for the zone that row showed before.
            on.setOnCheckedChangeListener(null);
            on.setChecked(zone.isStatus());
            // Non-admins see the state but cannot toggle it.
            on.setEnabled(mHolder.isAdmin());
            on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The bean keeps its old status until the reload, so after a failed request
                    // notifyDataSetChanged puts the switch back.
                    SWHttpApi.operateSecurityZone(SecurityZoneListActivity.this, mHolder.getHolderId(),
                            zone.getBarrierId(), isChecked);
                }
            });
            return convertView;
        }
    }
}
