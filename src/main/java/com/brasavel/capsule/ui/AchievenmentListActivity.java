/*
 * Shows the StepRewardInfoBean passed in the Extras.STEP_INFO extra in a three-column grid.
 * HotelEntityAdapter supplies the items, and SectionedSpanSizeLookup reads that same adapter and
 * layout manager to decide how many of the three spans each position takes.
 */
package com.brasavel.capsule.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.adapter.HotelEntityAdapter;
import com.brasavel.capsule.adapter.SectionedSpanSizeLookup;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.StepRewardInfoBean;
import com.brasavel.capsule.constants.Extras;

public class AchievenmentListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private HotelEntityAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievenment_list, R.string.achievenments, false);
        initView();
    }

    private void initView() {
        // The bean is handed to the adapter unchecked, so a missing extra reaches the adapter as
        // null.
        StepRewardInfoBean infoBean = (StepRewardInfoBean) getIntent().getSerializableExtra(Extras.STEP_INFO);
        mRecyclerView = (RecyclerView) findViewById(R.id.acieven_recyclerView);
        mAdapter= new HotelEntityAdapter(this,infoBean);
        GridLayoutManager layoutManager =new GridLayoutManager(this, 3);
        // The span lookup has to be set on the layout manager before both are attached to the
        // RecyclerView. The lookup holds both the adapter and the layout manager, so its span
        // sizes follow the adapter's positions within the 3-column grid.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, layoutManager));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setData(null);
    }
}
