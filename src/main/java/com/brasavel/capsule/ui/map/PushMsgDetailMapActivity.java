/*
 * Screen that shows one pushed device message on a map, with its time and a text that depends on
 * the message type. onCreate builds a GoogleMapView, forwards the create call to it, registers for
 * its ready callback and places it behind the other views. initData then turns the serialized
 * PushMessageData extra into a HolderPositionDto and loads the holder from the database. The
 * position is drawn through showPosistion on every resume and again when the map reports ready,
 * but only when both position and holder exist. Pause, resume, save and destroy are forwarded to
 * the map view.
 */
package com.brasavel.capsule.ui.map;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.GeocoderGetLocationUtils;
import com.brasavel.utils.StringUtil;

public class PushMsgDetailMapActivity extends BaseActivity implements MapInterface.OnMapReadyListener,
		MapInterface.AddressCallback
{
	@ViewInject(value = R.id.ll_mapview)
	private RelativeLayout mapContent;
	@ViewInject(value = R.id.tv_timer_info)
	private TextView tvTime;
	@ViewInject(value = R.id.tv_remind_Info)
	private TextView tvRemid;
	/**
	 * The map implementation is held through MapInterface and also added to the layout as a View,
	 * so it must be both.
	 */
	private MapInterface mMapView;
	private View mMakerView;

	private HolderPositionDto positionDto;
	private HolderBean holderBean;
	private PushMessageData messageData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_push_msg_detail_map, R.string.position_info, true);
		ViewUtils.inject(this);
		mMapView = new GoogleMapView(this);
		// Create is forwarded with the saved state before the view is attached or used.
		mMapView.onMapCreate(savedInstanceState);
		mMapView.setOnMapReadyListener(this);
		// Index 0 places the map beneath the time and reminder views already in the container.
		mapContent.addView((View) mMapView, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initData();
		// The static refresh flag is cleared on every create, even when initData has already
		// finished the activity.
		Extras.NEED_REFRESH = false;
	}

	private void initData()
	{
		messageData = (PushMessageData) getIntent().getSerializableExtra("messagedata");
		// Without the extra there is nothing to show, so the activity finishes and the rest is
		// skipped; positionDto and holderBean stay null, which keeps onResume and onMapReady from
		// drawing.
		if (messageData == null)
		{
			finish();
			return;
		}
		// Null for an unknown holder id; the map then never draws the position, though the texts
		// are still filled in.
		holderBean = DBAdapter.getHolderById(this, messageData.getHolderId());
		// 从推送消息中取出地址和坐标
		positionDto = new HolderPositionDto();
		if (!StringUtil.isEmpty(messageData.getAddress()))
			positionDto.setAddress(messageData.getAddress());
		// Empty or unparsable coordinates fall back to 0.
		positionDto.setLatitude(StringUtil.toDouble(messageData.getLatitude(), 0));
		positionDto.setLongitude(StringUtil.toDouble(messageData.getLongitude(), 0));
		// An address ending in (LBS) gives mode "1", any other or empty address gives mode "0";
		// NavigationDialog reads this flag to choose the coordinate system name.
		if (!StringUtil.isEmpty(messageData.getAddress()) && messageData.getAddress().endsWith("(LBS)"))
		{
			positionDto.setLocationMode("1");
		} else
		{
			positionDto.setLocationMode("0");
		}

		// Types 24 and 20 show the message text plus a location suffix. The other listed types
		// show the pushed address or, without one, let GeocoderGetLocationUtils fill the reminder
		// view from the position. Any other type leaves the title and texts unchanged.
		switch (messageData.getType())
		{
			case 24:// 静态上报还是非静态上报
				setTitle(getResources().getString(R.string.set_frag_motor_pattern));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getMsg()))
					tvRemid.setText(messageData.getMsg() + getResources().getString(R.string.location_suffix));
				else
					tvRemid.setText(getResources().getString(R.string.location_suffix));
				break;
			case 14:// SOS Alert
				setTitle(getResources().getString(R.string.sos_help));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(Html.fromHtml(this.getString(R.string.sos_remide)) + "\n" + messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this, tvRemid, positionDto, messageData);
				break;
			case 17:// 设备低电量
				setTitle(getResources().getString(R.string.message_type_elect));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this, tvRemid, positionDto, messageData);
				break;
			case 12:// 立即定位
				setTitle(getResources().getString(R.string.location_update));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this, tvRemid, positionDto, messageData);
				break;
			case 15:// 实时追踪-实时上报定位
				setTitle(getResources().getString(R.string.location_update));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this, tvRemid, positionDto, messageData);

				break;
			case 20:// 开启静置
				setTitle(getResources().getString(R.string.notification_static_switch));
				tvTime.setText(messageData.getDate());
				if (!StringUtil.isEmpty(messageData.getMsg()))
					tvRemid.setText(messageData.getMsg() + getResources().getString(R.string.location_suffix));
				else
					tvRemid.setText(getResources().getString(R.string.location_suffix));
				break;
			case 25://回拨定位
				setTitle(getResources().getString(R.string.call_location_title));
				tvTime.setText(messageData.getDate());
				if(!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this,tvRemid,positionDto,messageData);
				break;

			case 26://关机定位
				setTitle(getResources().getString(R.string.power_off_location_title));
				tvTime.setText(messageData.getDate());
				if(!StringUtil.isEmpty(messageData.getAddress()))
					tvRemid.setText(messageData.getAddress());
				else
					GeocoderGetLocationUtils.getWatchLocation(this,tvRemid,positionDto,messageData);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Map state is written into the bundle before the superclass saves its own.
		mMapView.onMapSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		mMapView.onMapPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onMapResume();
		super.onResume();
		// Draws again on every resume; if the map is not ready yet, onMapReady draws once it is.
		if (positionDto != null && holderBean != null)
		{
			mMapView.showPosistion(holderBean, positionDto);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		mMapView.onMapDestroy();
		super.onDestroy();
	}

	@Override
	public void onGetAddressStart(double lat, double lng)
	{
	}

	@Override
	public void onGetAddress(double lat, double lng, boolean success, String address)
	{
		// Callbacks that arrive after the activity starts finishing are dropped.
		if (isFinishing())
			return;
		if (positionDto != null)
			positionDto.setAddress(address);
	}

	@Override
	public void onMapReady()
	{
		// The ready callback can arrive while the activity is closing, so drawing is skipped then.
		if (isFinishing())
			return;
		if (positionDto != null && holderBean != null)
		{
			mMapView.showPosistion(holderBean, positionDto);
		}
	}
}
