/*
 * Shows a holder's class-mode entries in a swipe list and keeps them in step with the server.
 * Loading, adding, editing and deleting all go through SWHttpApi, and every reply comes back in
 * onApiResult, which updates the adapter and the remaining-count text. Adding and editing happen
 * in AddClassModelActivity, started for a result. onActivityResult turns its extras into add or
 * edit requests, and the list is then fetched again. Deletes start from the swipe menu, and the
 * row is removed locally once the server confirms. The list is capped at 20 entries.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.adapter.ClassModelListAdapter;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.ClassModelBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 *
 * @Function: 上课模式列表
 *
 */
public class ClassModelListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled by ViewUtils.inject in initData, like the other annotated fields; they are null
	 * before that call.
	 */
	@ViewInject(R.id.class_model_list_listView)
	private SwipeMenuListView mListView;
	@ViewInject(R.id.can_add_model_number)
	private TextView canAddNumberTextView;
	@ViewInject(R.id.add_class_model_button)
	private Button mButton;

	/**
	 * Null until the first GET_CLASS_MODEL_LIST reply, then replaced by every later reply.
	 */
	private List<ClassModelBean> mLists;
	private ClassModelListAdapter mClassListAdapter;
	private HolderBean currentHolder;
	private long mUserId;//登录用户的ID
	private long mHolderId;//设备持有者ID

	private ClassModelBean currentSelectedItem;//当前选中的上课模式对象
	/**
	 * -100 means no delete has been started. The swipe menu sets it, and the DELETE_CLASS_MODEL
	 * reply reads it.
	 */
	private int currentSelectedPosition=-100;//当前选择的上课模式位置
	/**
	 * Set when a row is tapped and read when the edit screen returns, to find which entry was
	 * edited.
	 */
	private int listViewPosition=-100;//listView点击位置
	public final static int ADD_REQUEST_CODE=110; //添加上课模式RequestCode
	public final static int EDIT_REQUEST_CODE=130;//编辑上课模式RequestCode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithRightText(R.layout.class_model_activity,
				R.string.disbale_when_in_class, R.string.save, this, true);
		initData();
		initListView();
	}

	private void initData() {
		// Injection must come first: it fills the annotated views and binds the @OnClick handler.
		ViewUtils.inject(this);
		mRightView.setVisibility(View.GONE);
		mButton.setEnabled(true);

		currentHolder = (HolderBean) getIntent().getSerializableExtra(
				"current_holder");
		//所有设置操作都是使用的这个User
		User u = App.getUser(this);
		// Both the logged-in user and the holder extra are required; without either, the screen
		// closes.
		if (u != null && currentHolder != null) {
			mUserId=u.getId();
			mHolderId = currentHolder.getHolderId();
			ProgressHUD.showProgress(this,
					R.string.now_loading);
			SWHttpApi.getClassModelList(this, mHolderId);
		} else {
			finish();
		}
	}

	//初始化ListVIew
	private void initListView(){
		// mLists is still null here. The data reaches the adapter through UpdataView in
		// onApiResult.
		mClassListAdapter=new ClassModelListAdapter(this,mLists,mHolderId);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets one right-side delete item, 90 dp wide.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color
						.parseColor("#00a0e9")));
				deleteItem.setWidth(CommonUtils.dip2px(
						ClassModelListActivity.this, 90));
				deleteItem.setTitle(R.string.sos_number_delete);
				deleteItem.setTitleSize(20);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addRightMenuItem(deleteItem);
			}
		};
		mListView.setAdapter(mClassListAdapter);
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, boolean isLeftSide, SwipeMenu menu,
												   SwipeMenuItem item) {
						currentSelectedItem = mClassListAdapter.getItem(position);
						if (currentSelectedItem != null) {
							// The row stays until the server confirms. The DELETE_CLASS_MODEL
							// reply then removes it using this stored position.
							currentSelectedPosition=position;
							SWHttpApi.deleteClassModel(ClassModelListActivity.this,
									mHolderId, currentSelectedItem.getClassTimeId());
						}
						return false;
					}
				});
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick({ R.id.add_class_model_button })
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.add_class_model_button://添加上课模式
			// At 20 or more entries adding is refused with a hint; the same limit of 20 drives the
			// count text.
			if(mLists!=null&&mLists.size()>=20)
			{
				ToastUtil.show(this, getString(R.string.class_model_nunber_hint));
				return;
			}
			Intent intent = new Intent(this,
						AddClassModelActivity.class);
			intent.putExtra("current_holder", currentHolder);
			startActivityForResult(intent, ADD_REQUEST_CODE);// 跳转到添加Activity
			break;
		}

	}

	@Override
	public void onApiResult(boolean req, String msg, ApiEnum method,
			ReturnBean<?> ret, Object other) {
		// Replies that arrive while the screen is closing are ignored, so no views are touched
		// after finish.
		if (isFinishing()) {
			return;
		}

		if (req) {
			switch (method) {
			case GET_CLASS_MODEL_LIST://获取学生上课模式列表
				ProgressHUD.dismissProgress(this);
				mLists=(List<ClassModelBean>)ret.getObject();
				mClassListAdapter.UpdataView(mLists);
				sendMessageToHandler(true);
				break;
			case DELETE_CLASS_MODEL://删除
				// No delete is pending.
				if(currentSelectedPosition==-100){
					return;
				}
				if(mLists!=null&&mLists.size()>0){
					// The entry is removed locally instead of fetching the list again.
					mLists.remove(currentSelectedPosition);
					mClassListAdapter.UpdataView(mLists);
					sendMessageToHandler(true);
				}
				break;
			case SET_CLASS_MODEL://设置
				// Re-enables the button that onActivityResult disabled when the add request was
				// sent.
				mButton.setEnabled(true);//恢复添加上课模式按钮点击事件
				ProgressHUD.dismissProgress(this);
				//添加上课模式成功之后，获取最新的数据
				SWHttpApi.getClassModelList(this, mHolderId);
				break;
			case EDIT_CLASS_MODEL://编辑
				ProgressHUD.dismissProgress(this);
				//编辑上课模式成功之后，获取最新的数据
				SWHttpApi.getClassModelList(this, mHolderId);
				break;
			}
		} else {
			switch (method) {
				case SET_CLASS_MODEL://设置
					mButton.setEnabled(true);
					break;
			}
			// Dismisses the spinner and shows the server's message.
			ProgressHUD.dismissProgress(this, false, msg);
		}
	}

	private  Handler mHandler= new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Example: 7 entries leave 20 - 7 = 13 shown as still addable.
					canAddNumberTextView.setText(String.format(getString(R.string.wiky_can_add_number), 20 - mLists.size()));
					break;
				default:
					break;
				}
			return true;
		}
	});

	//刷新可添加数量的提示
	private void sendMessageToHandler(boolean state){
		// Going through the handler runs the text update later on the handler's looper thread, not
		// inside the current call.
		Message msg=mHandler.obtainMessage(0);
		msg.obj=state;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen sends nothing, and data is not read.
		if(resultCode==RESULT_CANCELED){
			return;
		}
		switch (requestCode) {
			case ADD_REQUEST_CODE:
				// Stays disabled until the SET_CLASS_MODEL reply re-enables it, whether that reply
				// succeeds or fails.
				mButton.setEnabled(false);//禁止在点击添加上课模式按钮
				String time_period_after_add= data.getExtras().getString(
						Extras.TIME_PERIOD);
				String repeat_after_add= data.getExtras().getString(
						Extras.REPEAT_TIME);
				String repeatAfterAdd= getSubmiteRepeatTime(repeat_after_add);

				SWHttpApi.addClassModel(this, mHolderId, time_period_after_add,
						repeatAfterAdd, true);
				break;

			case EDIT_REQUEST_CODE:
				String timePeriod= data.getExtras().getString(
						Extras.TIME_PERIOD);
				String repeat_time= data.getExtras().getString(
						Extras.REPEAT_TIME);
				String repeatTime= getSubmiteRepeatTime(repeat_time);
				//编辑上课模式
				SWHttpApi.editClassModel(this, mHolderId, mLists.get(listViewPosition).getClassTimeId(), timePeriod, repeatTime, mLists.get(listViewPosition).isStatus());
				break;
		}
	}
	//获取提交服务器的repeat
	private String getSubmiteRepeatTime(String repeatTime){
		//把最后一位移到最前面，其余顺序不变
		String firstData= repeatTime.substring(0,1);
		// Example: "abcde" gives first "a", last "e" and middle "bcd", so the result is "eabcd".
		// The input needs at least two characters.
		String lastData= repeatTime.substring(repeatTime.length() - 1);
		String middle=repeatTime.substring(1,repeatTime.length()-1);
		return	lastData+firstData+middle;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saved so onActivityResult can find which entry was edited.
		listViewPosition=position;
		Intent intent = new Intent(this,
				AddClassModelActivity.class);
		// Uses the same activity as adding, but here it also receives the selected entry.
		intent.putExtra(Extras.CLASS_MODE_BEAN, mLists.get(position));
		intent.putExtra("current_holder", currentHolder);
		startActivityForResult(intent, EDIT_REQUEST_CODE);// 跳转到编辑Activity
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
