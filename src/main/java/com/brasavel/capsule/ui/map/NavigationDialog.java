/*
 * Bottom dialog that hands one HolderPositionDto to an outside navigation app. Each of three
 * buttons builds a route request for Amap, Baidu or Google Maps, and cancel closes the dialog.
 * isAppInstalled decides whether the request starts the installed app by package or opens a web
 * URL. The constructor stores the activity and position, inflates and sizes the window, then
 * initView wires all four buttons to onClick. The position's location mode picks which coordinate
 * system name goes into the request.
 */
package com.brasavel.capsule.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderPositionDto;
import com.brasavel.utils.CoordinateConvert;
import com.brasavel.utils.StringUtil;

/**
 * @description 跳转导航的dialog
 * */
public class NavigationDialog extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Package names checked through PackageManager to choose between starting the navigation app
	 * and opening its web page.
	 */
	private static final String AMAP_PACKAGENAME = "com.autonavi.minimap";
	private static final String BAIDU_PACKAGENAME = "com.baidu.BaiduMap";
	private static final String GOOGLE_PACKAGENAME = "com.google.android.apps.maps";

	/**
	 * Activity used for resources, the package check and startActivity; the position must stay
	 * non-null with a non-null location mode, since the Amap and Baidu branches call
	 * getLocationMode().equals and all branches read the address.
	 */
	private Activity act;
	@ViewInject(R.id.gotoBaiduMap)
	private Button gotoBaiduMap;
	@ViewInject(R.id.gotoAmap)
	private Button gotoAmap;
	@ViewInject(R.id.gotoGoogleMap)
	private Button gotoGoogleMap;

	@ViewInject(R.id.cancel)
	private Button cancel;
	private View conentView;
	private HolderPositionDto positionDto;

	public NavigationDialog(Activity context, HolderPositionDto position)
	{
		super(context);
		// 设置窗口的相关属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		act = context;
		positionDto = position;
		conentView = getLayoutInflater().inflate(R.layout.dialog_navigation, null);
		setContentView(conentView);

		Window dialogWindow = getWindow();
		// A zero color is fully transparent, so only the inflated layout's own background shows.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		// Full width with content height, anchored at the bottom, gives a sheet along the lower
		// screen edge.
		p.height = LayoutParams.WRAP_CONTENT; // 高度自适应
		p.width = LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);
		initView();
	}

	private void initView()
	{
		// The buttons are looked up by id on the inflated view before listeners are set.
		gotoBaiduMap = (Button) conentView.findViewById(R.id.gotoBaiduMap);
		gotoAmap = (Button) conentView.findViewById(R.id.gotoAmap);
		gotoGoogleMap = (Button) conentView.findViewById(R.id.gotoGoogleMap);
		cancel = (Button) conentView.findViewById(R.id.cancel);

		gotoAmap.setOnClickListener(this);
		gotoBaiduMap.setOnClickListener(this);
		gotoGoogleMap.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View view)
	{
		double[] pos = new double[2];
		// Spaces are stripped because the address is concatenated unencoded into the URIs below;
		// an empty or null address becomes an empty string.
		String address = StringUtil.isEmpty(positionDto.getAddress()) ? "" : positionDto.getAddress().replace(" ", "");
		switch (view.getId())
		{
			case R.id.gotoAmap:
				// Mode "0" keeps WGS84 and any other mode sends Amap's own coordinate name.
				// Example: lat 22.5, lng 113.9, mode "0", app absent gives to=113.9,22.5,<address>
				// with coordinate=wgs84, longitude first in the web form.
				String coordinate = "wgs84";
				if (!positionDto.getLocationMode().equals("0"))
				{
					coordinate = "gaode";
				}
				pos[0] = positionDto.getLatitude();// 添加GPS信息
				pos[1] = positionDto.getLongitude();
				if (isAppInstalled(act, AMAP_PACKAGENAME))
				{
					Intent intent = new Intent();
					// The app URI takes latitude as dlat and longitude as dlon, with dev=0 and t=1
					// passed as given.
					intent.setData(Uri.parse("androidamap://route?sourceApplication="
							+ act.getResources().getString(R.string.app_name) + "&dlat=" + pos[0] + "&dlon=" + pos[1]
							+ "&dev=0&t=1"));
					act.startActivity(intent);
				} else
				{
					String url = "http://uri.amap.com/navigation?from=&to=" + pos[1] + "," + pos[0] + "," + address
							+ "&mode=car&policy=1&src=" + act.getResources().getString(R.string.app_name)
							+ "&coordinate=" + coordinate + "&callnative=1";
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					act.startActivity(intent);
				}
				break;
			case R.id.gotoBaiduMap:
				String coord_type = "wgs84";
				if (!positionDto.getLocationMode().equals("0"))
				{
					coord_type = "bd09ll";
				}
				// 调百度导航
				pos = CoordinateConvert.gcj2BD09(positionDto.getLatitude(), positionDto.getLongitude());
				if (isAppInstalled(act, BAIDU_PACKAGENAME))
				{
					Intent intent = new Intent();
					intent.setData(Uri.parse("baidumap://map/direction?origin=&destination=" + pos[0] + "," + pos[1]
							+ "&mode=driving&sy=0&index=0&target=1&coord_type=" + coord_type));
					act.startActivity(intent);

				} else
				{
					// The web fallback puts latitude first after latlng: and sends the address as
					// the destination name.
					String url = "http://api.map.baidu.com/direction?origin=&destination=latlng:" + pos[0] + "," + pos[1]
							+ "|name:" + address + "&output=html&mode=driving&src="
							+ act.getResources().getString(R.string.app_name) + "&coord_type=" + coord_type;
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					act.startActivity(intent);
				}
				break;

			case R.id.gotoGoogleMap:
				// 调谷歌导航
				pos[0] = positionDto.getLatitude();// 添加GPS信息
				pos[1] = positionDto.getLongitude();
				final String startPlace = pos[0] + "," + pos[1];
				// The label in parentheses is added only when an address exists, e.g.
				// 22.5,113.9(Street).
				final String endPlace = !StringUtil.isEmpty(address) ? startPlace + "(" + address + ")" : startPlace;
				final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?f=d&source=s_d&daddr=" + endPlace));
				// When the Google app is present, the same URL intent is pinned to its maps
				// activity; otherwise the system resolves the web URL.
				if (isAppInstalled(act, GOOGLE_PACKAGENAME))
				{
					intent.addFlags(0);
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				}
				// The navigation buttons leave the dialog showing; only cancel dismisses it.
				act.startActivity(intent);
				break;
			case R.id.cancel:
				dismiss();
				break;
		}
	}

	/**
	 * @param context
	 * @param pkgName
	 * @return
	 * @description 判断某个应用是否已安装
	 */
	private boolean isAppInstalled(Context context, String pkgName)
	{
		PackageInfo packageInfo = null;
		try
		{
			// getPackageInfo throws NameNotFoundException for an absent package; it is swallowed,
			// so packageInfo stays null and the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return (packageInfo != null);
	}

}
