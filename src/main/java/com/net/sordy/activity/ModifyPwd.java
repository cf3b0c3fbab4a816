/*
 * Lets the user change their password. validate checks that the old and new password fields are
 * not empty, and then updatePassword posts both to the server, with the stored user name plus
 * orgcode sent as mobile and as username. The loading bar is shown while the request runs and is
 * hidden in both callbacks. Reply code 1 shows success and closes the screen, and code 0 shows
 * failure and keeps the screen open for another try.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import net.ralverex.gouwuapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwd extends Activity {

	private EditText pwd1,pwd2,opwd;
	private Button btnokButton = null;
	LinearLayout loadingbar;
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_modify_pwd);
		loadingbar = (LinearLayout) this.findViewById(R.id.loadingbar);
		opwd=(EditText)this.findViewById(R.id.opwd);
		pwd1 = (EditText) this.findViewById(R.id.pwd1);
		pwd1.setImeOptions(EditorInfo.IME_ACTION_DONE);
		btnokButton = (Button) this.findViewById(R.id.bt_confirm);
		this.findViewById(R.id.img_back).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ModifyPwd.this.finish();

			}
		});
		
		
		// The request is sent only from this button, and only after validate passes.
		btnokButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (validate()) {
					updatePassword();


				}

			}
		});

	}

		
	
	private void updatePassword(){
		loadingbar.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// The null check comes first so equals is never called on null; DBUtils.getUserInfo runs
		// before username is read below.
		if(IntelComInfo.username==null||IntelComInfo.username.equals("")||IntelComInfo.username.equals(null)){
			// 用户名为空时重新加载用户信息
			DBUtils.getUserInfo();
		}
		// Both mobile and username carry the stored user name with orgcode appended.
		params.addBodyParameter("mobile", IntelComInfo.username+IntelComInfo.orgcode);
		params.addBodyParameter("username", IntelComInfo.username+IntelComInfo.orgcode);
		params.addBodyParameter("password", opwd.getText().toString());
		params.addBodyParameter("newPass", pwd1.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,"http://shop.example:10101/updatePassword.jhtml", params,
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
							loadingbar
									.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A body that is not JSON leaves object null; getInt then throws, and the
						// catch shows the network error toast.
						JSONObject object = null;
						try {
							Log.v("httpservcie",responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							// Codes other than 1 and 0 show no message, and the screen stays open.
							if (code == 1){
								ToastUtils.showToast(ModifyPwd.this, "修改密码成功");
								finish();
							} else if (code == 0) {
								ToastUtils.showToast(ModifyPwd.this, "修改密码失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(ModifyPwd.this, "网络错误，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							loadingbar
									.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(ModifyPwd.this, "网络错误，请重试");
					}
				});
	}

	/**
	 * 
	 * 输入验证，原密码和新密码不能为空
	 */
	public boolean validate() {
		// Only exactly empty input is rejected: spaces pass, and the new password is not checked
		// for length or against the old one.
		String op= opwd.getText().toString();
		if(op.equals("")){
			ToastUtils.showToast(this,"请输入原密码");
			return false;
		}
		
		String password1 = pwd1.getText().toString();
		if(password1.equals("")){
			ToastUtils.showToast(this,"请输入新密码");
			return false;
		}
		
		return true;
	}

}
