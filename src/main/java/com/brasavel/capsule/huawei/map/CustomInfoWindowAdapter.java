/*
 * Supplies the marker info window that shows a holder's avatar. One layout is inflated in the
 * constructor and reused on every getInfoWindow call, which sets a default, boy or girl drawable
 * from the holder's sex data.
 */
package com.brasavel.capsule.huawei.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.Marker;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.widget.imageview.CircleImageView;

public class CustomInfoWindowAdapter implements HuaweiMap.InfoWindowAdapter {

    private final View mWindowView;
    private CircleImageView mWindImage;
    private HolderBean mHolderBean;

    public CustomInfoWindowAdapter(Context context,HolderBean holderBean) {
        // Inflated with no parent and kept for the adapter's life, so every marker using this
        // adapter gets this same view instance.
        mWindowView = LayoutInflater.from(context).inflate(R.layout.map_k7_head_icon, null);
        mHolderBean=holderBean;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        mWindImage=mWindowView.findViewById(R.id.iv_head_bg);
        int drawable_id = 0;
        // A missing sex value gets the default avatar, and only otherwise does isBoy choose
        // between the two holder images.
        if( mHolderBean.getSex()==null) {
            drawable_id=R.drawable.avatar_1_def;
        }else{
            drawable_id =mHolderBean.isBoy()?R.drawable.avatar_1_holder_boy:R.drawable.avatar_1_holder_girl;
        }

        mWindImage.setImageResource(drawable_id);
        return mWindowView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


}
