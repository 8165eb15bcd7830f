/*
 * Lets the user choose metric or imperial units for sports figures and keeps the choice in Hawk
 * under Extras.METRIC_METERS, where true means metric. initDialog builds the selection dialog once
 * and sets both rows' right-hand labels from the stored value, defaulting to metric when nothing
 * is saved. Tapping the unit row opens the dialog. Its title click selects metric and its confirm
 * selects imperial, and each updates both labels and the stored flag.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.widget.SelectUnitDialog;
import com.brasavel.widget.textview.SuperTextView;

public class UnitActivity extends BaseActivity{

    @ViewInject(R.id.sport_unit_setting_super)
    private SuperTextView unitSettingSup;

    @ViewInject(R.id.sport_unit_distance)
    private SuperTextView unitDistanceSup;

    private SelectUnitDialog unitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_unit, R.string.sports_unit, true);
        ViewUtils.inject(this);
        initDialog();
    }

    @OnClick(R.id.sport_unit_setting_super)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.sport_unit_setting_super:
                unitDialog.show();
                break;
            default:
                break;
        }
    }


    private void initDialog(){
        // The null check keeps repeat calls from building a second dialog or resetting the labels.
        if (unitDialog == null){
            unitDialog = new SelectUnitDialog(this, R.string.sports_unit_metric, R.string.sports_unit_imperial) {
                @Override
                protected void onTitleClick() {
                    // Runs the dialog's own title handling first. Unlike onConfirm, this override
                    // does not dismiss the dialog itself.
                    super.onTitleClick();
                    unitDistanceSup.setRightString(UnitActivity.this.getString(R.string.sports_distance_unit_meters));
                    unitSettingSup.setRightString(UnitActivity.this.getString(R.string.sports_unit_metric));
                    Hawk.put(Extras.METRIC_METERS,true);

                }

                @Override
                public void onConfirm() {
                    unitDistanceSup.setRightString(UnitActivity.this.getString(R.string.sports_distance_unit_miles));
                    unitSettingSup.setRightString(UnitActivity.this.getString(R.string.sports_unit_imperial));

                    Hawk.put(Extras.METRIC_METERS,false);
                    unitDialog.dismiss();
                }
            };
            // Makes the title clickable so that it can act as the metric choice.
            unitDialog.setTitleClickable(true);
            if(Hawk.get(Extras.METRIC_METERS,true)){
                unitSettingSup.setRightString(getString(R.string.sports_unit_metric));
                unitDistanceSup.setRightString(getString(R.string.sports_distance_unit_meters));
            }else {
                unitSettingSup.setRightString(getString(R.string.sports_unit_imperial));
                unitDistanceSup.setRightString(getString(R.string.sports_distance_unit_miles));
            }
        }
    }


}
