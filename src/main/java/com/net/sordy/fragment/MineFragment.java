/*
 * Shows the account tab: it chooses between a logged-in and a logged-out panel, fetches account
 * details from the server for a stored user, and routes taps to the order, address, password,
 * feedback, dial and logout actions. Login state lives in the static IntelComInfo.username, which
 * is filled lazily from the user row that DBUtils stores. initLogin, onClick and updateuserinfo
 * all read that pair. The inflated layout is kept across view recreation, so initView and
 * setOnListener run only once, before the first initLogin. onDestroyView detaches the layout so it
 * can be attached again.
 */
package com.net.sordy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.FeedBackActivity;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.activity.MainActivity;
import com.net.sordy.activity.ModifyPwd;
import com.net.sordy.activity.OrderListActivity;
import com.net.sordy.activity.ReceivInfoActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.ToastUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.ralverex.gouwuapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Inflated once and reused, so the same views and listeners survive each onCreateView.
	 */
	private View layout;
	private ImageView mImgUserIcon;
	private TextView mTvUid;
	private View mViewNotLogined;
	private View mViewLogined;
	/**
	 * Set only from the login result extra in onActivityResult and forwarded to MainActivity.
	 */
	private String uid;
	private String icon;
	TextView tv_ed,tv_level;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On recreation the views are already bound, so only the login panel is refreshed.
		if(null != layout){
			initLogin();
			return layout;
		}
		
		this.layout = inflater.inflate(R.layout.fragment_mine, container, false);
		initView();
		setOnListener();
		initLogin();
		return layout;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Re-checks login each time the tab becomes visible, so a login or logout made elsewhere
		// shows when the user returns.
		if(isVisibleToUser){
			initLogin();
		}
	}


	/**
	 * 初始化是否登录
	 */
	private void initLogin() {
		// A null or empty static name falls back to the stored user. Only when neither exists is
		// the user treated as logged out and told by toast to log in. A stored user's name is
		// copied into the static field, so later checks skip the database.
		boolean isLogined = true;
		if(IntelComInfo.username == null||IntelComInfo.username.equals("")){
			UserInfo user = DBUtils.getUserInfo();
			if(user == null){
				isLogined = false;
				ToastUtils.showToast(getActivity(),"请先登录");
			}
			else{
				IntelComInfo.username = user.getUsername();
			}
		}
		if(isLogined){
			mViewNotLogined.setVisibility(View.GONE);
			mViewLogined.setVisibility(View.VISIBLE);
			mTvUid.setText(IntelComInfo.username);
			// Every refresh of the logged-in panel also starts a server request for level and
			// spending details.
			updateuserinfo();
		}else{
			mViewNotLogined.setVisibility(View.VISIBLE);
			mViewLogined.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置监听
	 */
	private void setOnListener() {
		// Every id registered here goes to onClick. Ids without a case there fall to default and
		// do nothing.
		layout.findViewById(R.id.layout_mine_order).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_wallet).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_messages).setOnClickListener(this);
		layout.findViewById(R.id.personal_login_button).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_feedback).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_collects).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_history).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_appoint).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_account_center).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_service_manager).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_discuss).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_Tel).setOnClickListener(this);
		layout.findViewById(R.id.layout_feedback).setOnClickListener(this);
		layout.findViewById(R.id.layout_mine_android_my_jd_assitant).setOnClickListener(this);
		layout.findViewById(R.id.tv_more).setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewNotLogined = layout.findViewById(R.id.layout_not_logined);
		mViewLogined = layout.findViewById(R.id.layout_logined);
		mTvUid = (TextView) layout.findViewById(R.id.tv_uid);
		mImgUserIcon = (ImageView) layout.findViewById(R.id.user_icon);
		tv_ed = (TextView) layout.findViewById(R.id.tv_ed);
		tv_level = (TextView) layout.findViewById(R.id.tv_level);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The layout outlives its view hierarchy, so it must leave its old parent here. Otherwise
		// the next onCreateView would return a view that still has a parent, which Android refuses
		// to add.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);

	}

	//更新用户信息
	private void updateuserinfo() {
		try {
			// Reads the stored user row, not the static name, so nothing is sent when the database
			// holds no user.
			final UserInfo mUserInfo = DBUtils.getUserInfo();
			if(mUserInfo!=null){
			RequestParams params = new RequestParams();
			// The server username is the stored name with IntelComInfo.orgcode appended, and the
			// password goes out as its MD5Util hash.
			params.addBodyParameter("username", mUserInfo.getUsername()+ IntelComInfo.orgcode);
			params.addBodyParameter("password", MD5Util.MD5(mUserInfo.getPwd()));
			HttpUtils httpUtils = new HttpUtils();
			// 60 * 1000 ms gives a 60-second timeout.
			httpUtils.configTimeout(60 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example:10101/shopping/getuserinfo.jhtml",
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {// 可用于显示下载进度

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// If the body is not valid JSON, jsonobj stays null. The first call in
							// the next block then throws, and its catch ends the callback with no
							// view change.
							JSONObject jsonobj = null;
							try {
								jsonobj = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								Log.v("升级信息", jsonobj.toString());
								// On code -100 the toast reports the password as expired. The
								// static name and the stored row are cleared, login opens and the
								// host activity finishes.
								if (jsonobj.getInt("code") == -100) {
									ToastUtils.showToast(
											getActivity(), "密码失效，请重新登录");
									 IntelComInfo.username = null;
									 DBUtils.deleteUserInfo();
									 startActivity(new Intent(getActivity(), LoginActivity.class));
									 getActivity().finish();
								}
								else if (jsonobj.getInt("code") == 1) {
									String vipinfo = jsonobj.getString("vipinfo");
									String amount = jsonobj.getString("amount");
									String coupon = jsonobj.getString("coupon");
									
									tv_level.setText(vipinfo);
									tv_ed.setText("消费￥"+amount+"  "+coupon);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							// Failures are only logged, and the panel keeps its previous text.
							Log.v("出现错误", msg);
						}
					});
			}
		} catch (Exception e2) {
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a login started through CartFragment.REQUEST_LOGIN that ends with result
		// code 20001. Its "uid" extra is shown and passed to MainActivity together with icon.
		if(requestCode == CartFragment.REQUEST_LOGIN){
			if (resultCode == 20001) {
				uid = data.getStringExtra("uid");
				mTvUid.setText(uid);
				mViewNotLogined.setVisibility(View.GONE);
				mViewLogined.setVisibility(View.VISIBLE);
				MainActivity mainactivity = (MainActivity) getActivity();
				mainactivity.setIsLogined(true, uid, icon);
			}
		}else if(requestCode == 60000){
			initLogin();
		}
	}

	@Override
	public void onClick(View v) {
		
		// Most entries share one guard: use the static name, else load it from the stored user,
		// else toast, open login and break. The target screen opens only after the guard passes.
		switch (v.getId()) {
		case R.id.personal_login_button:
			login();
			break;
		case R.id.layout_mine_order:
			if(IntelComInfo.username == null||IntelComInfo.username.equals("")){
				UserInfo user = DBUtils.getUserInfo();
				if(user == null){
					ToastUtils.showToast(getActivity(),"请先登录");
					login();
					break;
				}
				else{
					IntelComInfo.username = user.getUsername();
				}
			}
			startActivity(new Intent(getActivity(), OrderListActivity.class));
			break;
		case R.id.layout_mine_wallet:
		{
			// The same guard, with the fast path first: a known name opens the screen at once.
			if(IntelComInfo.username != null && !IntelComInfo.username.equals("")){
				Intent intent=new Intent(getActivity(),ReceivInfoActivity.class);
				startActivity(intent);
				break;
			}
			UserInfo user = DBUtils.getUserInfo();
			if(user == null){
				ToastUtils.showToast(getActivity(),"请先登录");
				login();
				break;
			}
			else{
				IntelComInfo.username = user.getUsername();
			}
			startActivity(new Intent(getActivity(), ReceivInfoActivity.class));
			break;
		}
		case R.id.layout_mine_collects:
			if(IntelComInfo.username == null||IntelComInfo.username.equals("")){
				UserInfo user = DBUtils.getUserInfo();
				if(user == null){
					ToastUtils.showToast(getActivity(),"请先登录");
					login();
					break;
				}
				else{
					IntelComInfo.username = user.getUsername();
				}
			}
			startActivity(new Intent(getActivity(), ModifyPwd.class));
			break;
		case R.id.layout_mine_messages:
			// Logs out by deleting the stored user and emptying the static name, so the initLogin
			// that follows shows the logged-out panel. A broadcast then asks receivers to refresh
			// the cart.
			DBUtils.deleteUserInfo();
			IntelComInfo.username = "";
			 initLogin();
			 ToastUtils.showToast(getActivity(), "安全退出了");
			//发送广播刷新当前页面
				Intent intent1 = new Intent();
				intent1.setAction("broadcast_filter");
				intent1.putExtra("broadcast_intent", "refresh_incart");
				getActivity().sendBroadcast(intent1);
			break;
		case R.id.layout_mine_Tel:
			 dial("012-3456789");
			break;
		case R.id.layout_feedback:
			if(IntelComInfo.username == null||IntelComInfo.username.equals("")){
				UserInfo user = DBUtils.getUserInfo();
				if(user == null){
					ToastUtils.showToast(getActivity(),"请先登录");
					login();
					break;
				}
				else{
					IntelComInfo.username = user.getUsername();
				}
			}
			Intent intent2=new Intent(getActivity(),FeedBackActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Dials directly by reflecting on TelephonyManager's non-public getITelephony and invoking
	 * dial on the object it returns. A missing method, an access error or a failed invocation is
	 * printed and skips the call. A null telephony object ends it quietly.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void dial(String phoneNumber) {
		Method method = null;
		Class c = TelephonyManager.class;
		try {
			method = c.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return;
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			Object iTelephony = method.invoke(telephonyManager);
			if (iTelephony == null) {// 没有电话服务，无法拨号
				return;
			}
			Class clazz = iTelephony.getClass();
			Method dialMethod = clazz.getDeclaredMethod("dial", String.class);
			dialMethod.invoke(iTelephony, phoneNumber);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starting login for a result is what lets onActivityResult update the panel when the user
	 * comes back.
	 */
	private void login() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent,CartFragment.REQUEST_LOGIN);
	}
}
