/*
 * The send button trims the text, rejects empty input with a toast, and otherwise calls send. send
 * POSTs the username and content to shopping/addFeedback.jhtml on IntelComInfo.serverURLString
 * with a 60-second timeout. A JSON answer whose "code" is 1 thanks the user and finishes the
 * screen. Any other code, or an answer that is not valid JSON, shows a retry toast. A network
 * failure shows its own toast.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 意见反馈：提交反馈内容到服务器。
 */
public class FeedBackActivity extends Activity {

	private EditText mEditContent;
	private Button mBtnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feed_back);
		mEditContent = (EditText) findViewById(R.id.feedback_content);
		mBtnSend = (Button) findViewById(R.id.send_feedback);
		findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, input of only spaces counts as empty and is not
				// sent.
				String content = mEditContent.getText().toString().trim();
				if (content.equals("")) {
					ToastUtils.showToast(FeedBackActivity.this, "请输入反馈内容");
					return;
				}
				send(content);
			}
		});
	}

	private void send(String content) {
		// When no username is set, DBUtils.getUserInfo is called and its return value is dropped.
		// The body below reads IntelComInfo.username either way.
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")) {
			DBUtils.getUserInfo();
		}
		RequestParams params = new RequestParams();
		// The user name sent is the username with IntelComInfo.orgcode appended, the same joining
		// that LoginActivity uses for its "name" field.
		params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
		params.addBodyParameter("content", content);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, IntelComInfo.serverURLString
				+ "shopping/addFeedback.jhtml", params,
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
							Log.v("意见反馈", responseInfo.result);
							JSONObject object = new JSONObject(responseInfo.result);
							// getInt throws JSONException when "code" is missing, so that case
							// reaches the catch and shows the same failure toast.
							if (object.getInt("code") == 1) {
								ToastUtils.showToast(FeedBackActivity.this,
										"提交成功，感谢您的反馈");
								finish();
							} else {
								ToastUtils.showToast(FeedBackActivity.this,
										"提交失败，请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(FeedBackActivity.this, "提交失败，请重试");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(FeedBackActivity.this, "网络错误，请重试");
					}
				});
	}
}
