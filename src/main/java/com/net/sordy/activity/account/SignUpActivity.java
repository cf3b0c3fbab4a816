/*
 * Runs a sign-up screen that registers a phone number with a password, an SMS verification code
 * and a chosen district, all over HTTP POST. onCreate binds the views, starts the district fetch
 * and attaches one shared text watcher that turns the sign-up button on or off. The code button
 * calls getyzm, which asks the server to send a code and starts a sixty-second TimeCount that
 * keeps that button locked. Picking a district stores its id in areaid, and signup refuses to post
 * while areaid is still 0. Callbacks run after the request returns, so each one clears its own
 * loading indicator.
 */
package com.net.sordy.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.LoginActivity;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.TitleInfo;
import com.net.sordy.utils.ToastUtils;

import java.util.ArrayList;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements OnClickListener {
	/**
	 * Loading strip that getyzm, checkyzm and signup show while their request is running; each
	 * callback hides it again.
	 */
	private LinearLayout loadingbar;
	private Button mBtnSignUp;
	private EditText txtsjh;
	LinearLayout layout_area;
	private TextView txtarea;
	Button btnyzm;

	private EditText txtpwd;
	private EditText txtyzm;
	ProgressDialog pd;
	/**
	 * Countdown built in onCreate and started only after the server confirms a code was sent.
	 */
	private TimeCount time;
	/**
	 * Parallel lists filled in the same order by getAreaList, so index i in areaNames names the
	 * district whose id is titleInfos.get(i).
	 */
	private ArrayList<TitleInfo> titleInfos = new ArrayList<>();
	private ArrayList<String> areaNames = new ArrayList<String>();
	private EditText mEditNickname;
	/**
	 * Id of the selected district; 0 means none chosen yet, which signup treats as missing input.
	 */
	int areaIndex = 0;
	int areaid = 0;
	/**
	 * checkyzm and signup each declare a local named yzm and read the code field directly, so this
	 * field is not the value they send.
	 */
	String yzm = "";

	/**
	 * Fetches the district list for IntelComInfo.orgcode2 behind a spinner dialog and fills
	 * titleInfos and areaNames.
	 */
	public void getAreaList() {
		pd = new ProgressDialog(SignUpActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取区县列表");
		pd.show();

		String url = "http://shop-api.example:10101/shopping/getAreaList.jhtml";
		RequestParams params = new RequestParams();
		params.addBodyParameter("vid", IntelComInfo.orgcode2);
		HttpUtils http = new HttpUtils();
		// Timeout of 60000 ms, the same value every request in this class uses.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							pd.dismiss();
						} catch (Exception e) {
						}

						// If the body is not valid JSON, object stays null, so the getInt below
						// throws and the outer catch shows the network failure toast.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {

							int code = object.getInt("code");
							// A code of 0 shows a toast and leaves the lists and the district row
							// untouched.
							if (code == 0) {
								ToastUtils.showToast(SignUpActivity.this,
										"暂时没有数据");
							} else {
								// Clearing first keeps a repeated fetch from adding the same
								// districts twice.
								titleInfos.clear();
								areaNames.clear();
								JSONArray arr = object.getJSONArray("infos");
								for (int m = 0; m < arr.length(); m++) {
									JSONObject temp = (JSONObject) arr.get(m);
									TitleInfo info = new TitleInfo();
									info.setId(temp.getInt("id"));
									info.setTitle(temp.getString("area_name"));
									titleInfos.add(info);
									areaNames.add(info.getTitle());

								}

								// The click listener on the district row is installed only here,
								// after a good response, so this code gives the row no picker
								// before the list arrives.
								layout_area
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// The array is built at tap time, so it always
												// matches the current contents of areaNames.
												String[] names = areaNames
														.toArray(new String[areaNames
																.size()]);

												Dialog alertDialog = new AlertDialog.Builder(
														SignUpActivity.this)
														.setTitle("区县列表")
														.setItems(
																names,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// which is the row position in names; because the
																		// lists run in parallel, it selects the matching
																		// TitleInfo. For example, tapping the third row
																		// stores titleInfos.get(2).getId().
																		areaid = titleInfos
																				.get(which)
																				.getId();
																		areaIndex = which;
																		txtarea
																				.setText(titleInfos
																						.get(which)
																						.getTitle());
																	}
																}).create();
												alertDialog.show();
											}
										});

							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(SignUpActivity.this,
									"网络不给力,获取区县列表失败，请稍后重试");
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						try {
							pd.dismiss();
						} catch (Exception e) {
						}
						try {

							ToastUtils.showToast(SignUpActivity.this,
									"网络不给力,获取区县列表失败，请稍后重试");
							// Without the district list the form cannot be completed, so a failed
							// fetch closes the screen.
							SignUpActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_upnew);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		mBtnSignUp = (Button) findViewById(R.id.btn_sign_up);
		txtsjh = (EditText) findViewById(R.id.txtsjh);
		layout_area = (LinearLayout) findViewById(R.id.layout_mine_gender);
		txtarea = (TextView) findViewById(R.id.txtgender);
		// The request runs asynchronously, so the fields assigned below are set before any
		// callback uses them.
		getAreaList();
		try {
			// Pre-fills the phone field from the optional "tel" extra passed in by the launching
			// screen.
			txtsjh.setText(getIntent().getStringExtra("tel"));
		} catch (Exception e) {
		}

		btnyzm = (Button) findViewById(R.id.btngetyzm);
		txtpwd = (EditText) findViewById(R.id.txtpwd);
		txtyzm = (EditText) findViewById(R.id.txtyzm);
		// One watcher is shared by the phone, password and code fields, so an edit to any of them
		// re-runs setSignable.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setSignable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		txtsjh.addTextChangedListener(watcher);
		txtpwd.addTextChangedListener(watcher);
		txtyzm.addTextChangedListener(watcher);

		mBtnSignUp.setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		// Lasts 60000 ms and ticks every 1000 ms, which gives the sixty-second lock on the code
		// button.
		time = new TimeCount(60000, 1000);
		btnyzm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getyzm();
			}
		});
	}

	/**
	 * Requests an SMS code for the phone number in txtsjh with use_type "1". The button stays
	 * unclickable until the server answers; on success TimeCount takes over the lock.
	 */
	private void getyzm() {
		// Disabling the button before sending stops repeated taps from sending several requests at
		// once.
		btnyzm.setClickable(false);
		loadingbar.setVisibility(View.VISIBLE);

		// peekDecorView can return null before the window is set up, so the keyboard is hidden
		// only when a view exists.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		loadingbar.setVisibility(View.VISIBLE);
		String url = "http://shop-api.example:10101/lrgw/get_verification_code.jhtml";
		RequestParams params = new RequestParams();
		String use_type = "1";
		String strsjh = txtsjh.getText().toString();
		loadingbar.setVisibility(View.VISIBLE);
		params.addBodyParameter("appkey", IntelComInfo.APPKEY);
		params.addBodyParameter("use_type", use_type);
		params.addBodyParameter("vid", IntelComInfo.orgcode2);
		params.addBodyParameter("mobile", strsjh);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int errcode = object.getInt("errcode");
							// errcode 0 means the code was sent; only then does the countdown
							// start, and its onTick keeps the button disabled.
							if (errcode == 0) {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码证码已发送,请注意查收");
								btnyzm.setClickable(false);
								loadingbar.setVisibility(View.GONE);
								time.start();
							} else {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码获取失败" + object.getString("msg"));
								btnyzm.setClickable(true);
								loadingbar.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// A missing key or an unparsable body also unlocks the button, so it
							// is never left stuck.
							btnyzm.setClickable(true);
							loadingbar.setVisibility(View.GONE);
							e.printStackTrace();
						}

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						try {
							loadingbar.setVisibility(View.GONE);
							btnyzm.setClickable(true);

						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
								return;
							}
						}
						try {

							ToastUtils.showToast(SignUpActivity.this, "网络不给力"
									+ msg);
							btnyzm.setClickable(true);
							// Also sets enabled back to true, since onTick turns enabled off as
							// well as clickable.
							btnyzm.setEnabled(true);
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * The button is enabled only when the phone field has exactly 11 characters and the password
	 * and code fields are both non-empty. For example, a 10-character number keeps it disabled.
	 * Before the first edit, the button keeps the enabled state the layout gives it.
	 */
	private void setSignable() {
		if ((txtsjh.getText().toString().length() == 11)
				&& (txtpwd.getText().toString().length() >= 1)
				&& (txtyzm.getText().toString().length() >= 1)) {
			mBtnSignUp.setEnabled(true);
		} else {
			mBtnSignUp.setEnabled(false);
		}
	}

	/**
	 * Posts the entered code and phone number for a code check; a response with error 0 goes on to
	 * signup, and anything else shows the server's content text.
	 */
	@SuppressWarnings("unused")
	private void checkyzm() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		String userName = txtsjh.getText().toString();

		String yzm = txtyzm.getText().toString();
		// Sends is_app, act, smscode and user_name instead of the appkey fields the other requests
		// use.
		String url = "http://shop-api.example:10101//action.php";
		loadingbar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("is_app", "1");
		params.addBodyParameter("act", "check_smscode");
		params.addBodyParameter("smscode", yzm);
		params.addBodyParameter("user_name", userName);
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							loadingbar.setVisibility(View.GONE);
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int error = object.getInt("error");
							// Here success is an "error" field equal to 0, unlike the code and
							// errcode fields used by the other endpoints.
							if (error == 0) {
								signup();
							} else {
								ToastUtils.showToast(SignUpActivity.this,
										"验证码错误" + object.getString("content"));
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						try {
							loadingbar.setVisibility(View.GONE);

						} catch (Exception e) {
							try {
								e.printStackTrace();
							} catch (Exception e2) {
								e2.printStackTrace();
								return;
							}
						}
						try {

							ToastUtils.showToast(SignUpActivity.this, "网络不给力");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Registers the account by sending the phone number as username, the password, the code, the
	 * village id and the chosen area id. A successful response leads to the login screen.
	 */
	private void signup() {
		// Checked first, so no request goes out until a district is picked; the keyboard and the
		// loading strip are left alone in that case.
		if (areaid == 0) {
			ToastUtils.showToast(this, "请选择你所在区县");
		} else {
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			String userName = txtsjh.getText().toString();
			String pwd = txtpwd.getText().toString();
			String yzm = txtyzm.getText().toString();

			loadingbar.setVisibility(View.VISIBLE);
			String url = "http://shop-api.example:10101/shopping/register.jhtml";
			RequestParams params = new RequestParams();
			params.addBodyParameter("password", pwd);
			params.addBodyParameter("appkey", IntelComInfo.APPKEY);
			params.addBodyParameter("villageid", IntelComInfo.orgcode2);
			params.addBodyParameter("verification_code", yzm);
			params.addBodyParameter("username", userName);
			// Adding an empty string turns the int into text for the form body, for example 12
			// becomes "12".
			params.addBodyParameter("area_id", areaid + "");

			HttpUtils http = new HttpUtils();
			http.configTimeout(60000);
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								loadingbar.setVisibility(View.GONE);

							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject object = null;
							try {
								object = new JSONObject(responseInfo.result);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							try {
								int code = object.getInt("code");
								// This endpoint reports success as code 1; any other value shows
								// the server's msg and keeps the user on this screen.
								if (code == 1) {
									ToastUtils.showToast(SignUpActivity.this,
											"注册成功");
									ToastUtils.showToast(SignUpActivity.this,
											"现在就去登录");
									startActivity(new Intent(
											SignUpActivity.this,
											LoginActivity.class));
									// Finishing removes the sign-up screen, so pressing back on
									// the login screen does not return here.
									finish();
								} else {
									ToastUtils.showToast(
											SignUpActivity.this,
											"注册失败"
													+ object.getString("msg"));
								}
							} catch (Exception e) {

								e.printStackTrace();
								ToastUtils.showToast(SignUpActivity.this, "网络不给力");
							}

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							try {
								loadingbar.setVisibility(View.GONE);
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e2) {
									e2.printStackTrace();
									return;
								}
							}
							try {

								ToastUtils
										.showToast(SignUpActivity.this, "网络不给力");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	/**
	 * Handles both the back image and the sign-up button; the sign-up button goes straight to
	 * signup, and the code button has its own listener set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_sign_up:
			signup();
			break;
		}
	}

	/**
	 * Countdown that locks the code button and shows the seconds left, then restores the button
	 * when it ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnyzm.setText("重新获取验证码");
			btnyzm.setClickable(true);
			btnyzm.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnyzm.setClickable(false);
			btnyzm.setEnabled(false);
			// Integer division drops the remainder; for example, 59999 ms left shows as 59
			// seconds.
			btnyzm.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
