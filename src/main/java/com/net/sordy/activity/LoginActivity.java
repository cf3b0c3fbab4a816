/*
 * Login takes an account and a password from two fields. Clear icons empty either field, a toggle
 * switches the password between hidden and shown, and the sign-up link opens SignUpActivity. login
 * checks that both fields are filled, then POSTs name, pwd and grant_type=password with a
 * 60-second timeout. A JSON "info" of 1 calls loginSuccess. loginSuccess saves the account, sets
 * IntelComInfo.username, broadcasts "refresh_incart" on "broadcast_filter" and finishes with
 * result 20001, carrying the account as the extra "uid".
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.account.SignUpActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralverex.gouwuapp.R;

import org.json.JSONObject;

/**
 * 登录页：账号密码登录（OAuth3），成功后保存账号并返回 20001（extra "uid"）。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mEditUid;
	private EditText mEditPsw;
	private ToggleButton mTgbtnShowPsw;
	private Button mBtnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		initView();
		setOnListener();
	}

	private void initView() {
		mEditUid = (EditText) findViewById(R.id.edit_uid);
		mEditPsw = (EditText) findViewById(R.id.edit_psw);
		mTgbtnShowPsw = (ToggleButton) findViewById(R.id.tgbtn_show_psw);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		// 默认隐藏密码
		mEditPsw.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.img_login_clear_uid).setOnClickListener(this);
		findViewById(R.id.img_login_clear_psw).setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		findViewById(R.id.tv_quick_sign_up).setOnClickListener(this);
		mTgbtnShowPsw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 显示密码
							mEditPsw.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							// 隐藏密码
							mEditPsw.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
						// Swapping the transformation method can reset the cursor, so it is put
						// back after the last character.
						mEditPsw.setSelection(mEditPsw.getText().length());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_login_clear_uid:
			mEditUid.setText("");
			break;
		case R.id.img_login_clear_psw:
			mEditPsw.setText("");
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_quick_sign_up:
			startActivity(new Intent(this, SignUpActivity.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so leading or trailing spaces stay part
		// of the password.
		final String uid = mEditUid.getText().toString().trim();
		final String pwd = mEditPsw.getText().toString();
		if (uid.equals("")) {
			ToastUtils.showToast(this, "请输入账号");
			mEditUid.requestFocus();
			return;
		}
		if (pwd.equals("")) {
			ToastUtils.showToast(this, "请输入密码");
			mEditPsw.requestFocus();
			return;
		}

		RequestParams params = new RequestParams();
		// The server's name is the account with IntelComInfo.orgcode appended. loginSuccess saves
		// and returns only the plain account, without the suffix.
		params.addBodyParameter("name", uid + IntelComInfo.orgcode);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("grant_type", "password");

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://app.example:10101/OAuth3.jhtml", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Log.v("登录", responseInfo.result);
							JSONObject object = new JSONObject(responseInfo.result);
							// getInt throws when "info" is missing, as in a {"code":0} answer, so
							// that case reaches the catch and shows the wrong-account toast. An
							// info value other than 1 or -29 leaves the screen as it is with no
							// toast.
							int info = object.getInt("info");
							if (info == 1) {
								loginSuccess(uid, pwd);
							} else if (info == -29) {
								ToastUtils.showToast(LoginActivity.this,
										"账号被禁用了，请联系管理员");
							}
						} catch (Exception e) {
							// {"code":0} 账号不存在或密码错误
							ToastUtils.showToast(LoginActivity.this, "账号或密码错误");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("出现错误", "" + msg);
						ToastUtils.showToast(LoginActivity.this, "网络错误，请重试");
					}
				});
	}

	/**
	 * The account is stored and IntelComInfo.username is set before the broadcast and the result.
	 * That way the isLogined checks in DetailActivity and CartFragment already see the user when
	 * they refresh.
	 */
	private void loginSuccess(String uid, String pwd) {
		DBUtils.saveUserInfo(uid, pwd);
		IntelComInfo.username = uid;
		ToastUtils.showToast(this, "登录成功");
		// 发送广播刷新购物车角标
		Intent broadcast = new Intent();
		broadcast.setAction("broadcast_filter");
		broadcast.putExtra("broadcast_intent", "refresh_incart");
		sendBroadcast(broadcast);

		Intent data = new Intent();
		data.putExtra("uid", uid);
		// 20001 is the result code callers receive. DetailActivity and CartFragment refresh on
		// their request code alone and ignore the result code.
		setResult(20001, data);
		finish();
	}
}
