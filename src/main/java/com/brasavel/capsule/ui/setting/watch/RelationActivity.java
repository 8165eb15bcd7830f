/*
 * Lets the user pick a relation from a grid of icons and labels, then returns the chosen index to
 * the caller. onCreate reads the starting index, the save flag and two holder beans from the
 * launching intent. Grid clicks change the shared index current and redraw the grid so the red
 * border follows the choice. On save, the index is written into the detail bean and then either
 * sent with SWHttpApi.updateHolderDetail or returned at once. A successful UPDATE_HOLDER_INFO
 * result updates the holder bean and the local database before returning, and both paths end in
 * setResult, which closes the screen.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderDetailBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.imageview.CircleImageView;

public class RelationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The incoming extra under this key is read as a String, but setResult puts the outgoing one
     * back as an int.
     */
    public final static String EXTRA_RELATION = "relation";
    public final static int RESULT_RELATION = 13;
    public static final String EXTRA_NEED_SAVE = "need_save";

    /**
     * getView indexes this by grid position, so it needs one entry per label in the
     * add_capsule_relation array. With five entries, a sixth label would throw
     * ArrayIndexOutOfBoundsException.
     */
    public final static int HEAD_ICONS[] = { R.drawable.avatar_1_1, R.drawable.avatar_1_2, R.drawable.avatar_1_3, R.drawable.avatar_1_4, R.drawable.avatar_1_def };
    public final static int HEAD_ICONS_K7[] = { R.drawable.avatar_2_1, R.drawable.avatar_2_2, R.drawable.avatar_2_3, R.drawable.avatar_2_4, R.drawable.avatar_2_def };
    /**
     * Same positional rule as HEAD_ICONS; getView picks this set only for the device type checked
     * there.
     */
    public final static int HEAD_ICONS_K15[] = { R.drawable.k15_father, R.drawable.k15_mother, R.drawable.k15_grandfather, R.drawable.k15_grandmother, R.drawable.k15_default };

    /**
     * true 内部需要保存 ，false则返回到页面内进行统一保存
     */
    private boolean needSave;
    @ViewInject(R.id.lv_relationlist)
    private GridView relationLV;
    private RelationAdapater relationAdapater;
    private Intent intent;
    /**
     * Selected grid position, shared by getView (border), onItemClick (sets it) and the save path
     * (sent and returned).
     */
    private int current = -1;
    private HolderDetailBean holderDetailBean;
    private HolderBean holderBean;

    /*
     * (non-Javadoc)
     * 
     * @see com.brasavel.capsule.base.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_relation, R.string.detail_my_isbaby, R.string.save, this, true);
        ViewUtils.inject(this);
        intent = getIntent();
        // Defaults to true when the caller passes no flag, so the screen saves through the API by
        // default.
        needSave = intent.getBooleanExtra(EXTRA_NEED_SAVE, true);
        // 0 is the fallback passed to StringUtil.toInt. A relation of "2" marks the third item. An
        // index past the last item matches no position, so no border is drawn.
        current = StringUtil.toInt(intent.getStringExtra(EXTRA_RELATION), 0);
        // Either bean may be absent; each later use of them is guarded by a null check.
        holderBean = (HolderBean) intent.getSerializableExtra("holderbean");
        holderDetailBean = (HolderDetailBean) intent.getSerializableExtra("holder_detailbean");

        relationLV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        relationAdapater = new RelationAdapater();
        relationLV.setAdapter(relationAdapater);
        // The adapter doubles as the click listener, so it can change current and redraw itself.
        relationLV.setOnItemClickListener(relationAdapater);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_abs_btn_right:
            // 保存并返回
            if (holderDetailBean != null) {
                // The index is stored as text, so position 3 becomes "3", before it is sent or
                // returned.
                holderDetailBean.setRelation(String.valueOf(current));
            }
            // When needSave is false, or the caller has no detail yet, no request is sent. Only the
            // index goes back, and the calling page saves it together with its other changes.
            if (needSave && holderDetailBean != null) {
                SWHttpApi.updateHolderDetail(this, holderDetailBean);
            } else {
                setResult();
            }
            break;
        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brasavel.capsule.http.BaseApi.Callback#onStart(com.brasavel.capsule.http.ApiEnum, java.lang.Object)
     */
    @Override
    public void onStart(ApiEnum api, Object extra) {
        switch (api) {
        case UPDATE_HOLDER_INFO:
            // An update gets the "processing" text; any other call gets the generic loading text.
            ProgressHUD.showProgress(this, R.string.processing);
            break;
        default:
            ProgressHUD.showProgress(this, R.string.loading);
            break;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brasavel.capsule.http.BaseApi.Callback#onApiResult(boolean, java.lang.String, com.brasavel.capsule.http.ApiEnum, com.brasavel.capsule.bean.ReturnBean,
     * java.lang.Object)
     */
    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> returnObj, Object extra) {
        if (success) {
            ProgressHUD.dismissProgress(this);
        } else {
            // Any failure shows a generic message and returns early. No result is set, and the
            // screen stays open for another try.
            switch (api) {
            default:
                ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
                return;
            }
        }

        switch (api) {
        case UPDATE_HOLDER_INFO:
            ToastUtil.show(this, getResources().getString(R.string.submit_succeed));
            // The holder bean gets the same text index, so the database row written next matches
            // what was sent.
            if (holderBean != null) {
                holderBean.setRelation(String.valueOf(current));
            }
            // 更新数据库
            DBAdapter.updateHolder(this, holderBean);
            setResult();
            break;
        default:
            break;
        }
    }

    /**
     * Both save paths end here: current goes back as an int extra with RESULT_OK, and the activity
     * finishes.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra(RelationActivity.EXTRA_RELATION, this.current);
        setResult(RelationActivity.RESULT_OK, intent);
        finish();
    }

    /**
     * OnItemClickListener
     */
    private class RelationAdapater extends BaseAdapter implements AdapterView.OnItemClickListener {

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // The string array is read again on each call, and its length decides how many cells
            // exist.
            return getResources().getStringArray(R.array.add_capsule_relation).length;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public String getItem(int position) {
            return getResources().getStringArray(R.array.add_capsule_relation)[position];
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(RelationActivity.this).inflate(R.layout.griditem_relation, null);
                holder = new ViewHolder();
                holder.iconIV = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.relationTV = (CheckedTextView) convertView.findViewById(R.id.tv_relation);
                convertView.setTag(holder);
            } else {
                // A recycled view brings its holder in its tag, so the child lookups are done only
                // once per inflated cell.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.relationTV.setText(getItem(position));
            // Device type "42" uses the K15 icon set. Every other type, including null, and a
            // missing holder use HEAD_ICONS.
            if (holderBean != null && "42".equals(holderBean.getDevicetype())){
                holder.iconIV.setImageResource(HEAD_ICONS_K15[position]);
            }else{
                holder.iconIV.setImageResource(HEAD_ICONS[position]);
            }
            // The border is set on every bind, so a recycled cell drops the old selection's red
            // border.
            holder.iconIV.setBorderColor(current == position ? Color.RED : Color.TRANSPARENT);
            return convertView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            current = position;
            // Redrawing all cells moves the red border from the old position to the new one.
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        CircleImageView iconIV;
        CheckedTextView relationTV;
    }
}
