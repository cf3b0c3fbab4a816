/*
 * Collects delivery contact details and either places an order for the goods passed in by the
 * caller or, when no goods are passed, edits the saved delivery address. onCreate loads the user's
 * contact info through getMyInfo. The order button then checks the three fields and acts on the
 * chosen pay type: cash on delivery goes through buyGoods, and Alipay goes through addOnlineOrder,
 * which saves server-supplied merchant keys and order fields in this activity's fields. Alipay
 * payment runs on a worker thread and reports back through mHandler on the main thread. A later
 * Alipay tap reuses the saved order through retryzfb. A successful order clears the bought items
 * from the local cart, returns result 20002 and opens the order list.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.activity.alipay.PayResult;
import com.net.sordy.activity.alipay.SignUtils;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.MD5Util;
import com.net.sordy.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.ralverex.gouwuapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivInfoActivity extends Activity {

	LinearLayout lluserinfo, llpayinfo, offlayout_cashier_pay_item;
	TextView txtvipinfo, txtnowyhj, txtyhjsm, txtpayprice;
	TextView txtoldprice;
	Button btnButton;
	private EditText edtxm, edttel, edtaddress;
	/**
	 * Goods string from the launching intent. Null or empty switches the screen into address-edit
	 * mode. Otherwise it holds comma-separated entries whose part before the first colon is a cart
	 * id.
	 */
	String goodsinfo = null;
	private ProgressDialog pd;
	int pro_id;
	String str_oldprice;
	String str_payprice;
	String str_vipinfo;
	LinearLayout layout_cashier_pay_item1;
	LinearLayout layout_cashier_pay_item;

	/**
	 * These three boxes act as one radio group: each row's click handler checks its own box and
	 * unchecks the other two.
	 */
	CheckBox chkzfb, chkoff, chkwx;
	/**
	 * Selected payment method. It starts at 0, so cash on delivery is the default until a row is
	 * tapped. The Alipay row sets 1 and the other online row sets 2.
	 */
	int paytype = 0;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	// 商户PID
	public String PARTNER = "";
	// 商户收款账号
	public String SELLER = "";
	// 商户私钥，pkcs8格式
	public String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	/**
	 * Empty until addOnlineOrder succeeds. The order button treats a non-empty value as "order
	 * already created" and retries payment instead of creating another order.
	 */
	String out_trade_no = "";
	String subject = "";
	String body = "";
	String notify_url = "";
	String price = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bebetterreceivinfo);

		Intent intent = getIntent();

		lluserinfo = (LinearLayout) this.findViewById(R.id.lluserinfo);
		llpayinfo = (LinearLayout) this.findViewById(R.id.llpayinfo);

		txtvipinfo = (TextView) this.findViewById(R.id.txtvipinfo);
		txtnowyhj = (TextView) this.findViewById(R.id.txtnowyhj);
		txtyhjsm = (TextView) this.findViewById(R.id.txtyhjsm);
		txtyhjsm.setVisibility(View.GONE);
		txtnowyhj.setVisibility(View.GONE);
		txtpayprice = (TextView) this.findViewById(R.id.txtpayprice);

		btnButton = (Button) this.findViewById(R.id.btn_order);

		layout_cashier_pay_item1 = (LinearLayout) this
				.findViewById(R.id.layout_cashier_pay_item1);// 微信支付
		layout_cashier_pay_item = (LinearLayout) this
				.findViewById(R.id.layout_cashier_pay_item);// 支付宝支付
		offlayout_cashier_pay_item = (LinearLayout) this
				.findViewById(R.id.offlayout_cashier_pay_item);// 货到付款支付

		chkoff = (CheckBox) findViewById(R.id.offckb_cashier_pay_check);
		chkwx = (CheckBox) findViewById(R.id.ckb_cashier_pay_check1);
		chkzfb = (CheckBox) findViewById(R.id.ckb_cashier_pay_check);

		layout_cashier_pay_item1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only values 0 and 1 have a branch in the order button handler, so with 2
				// selected a tap validates the fields and then does nothing more.
				paytype = 2;
				chkwx.setChecked(true);
				chkzfb.setChecked(false);
				chkoff.setChecked(false);
				btnButton.setText("下单并支付");
			}
		});

		layout_cashier_pay_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paytype = 1;
				chkwx.setChecked(false);
				chkzfb.setChecked(true);
				chkoff.setChecked(false);
				btnButton.setText("下单并支付");
			}
		});
		offlayout_cashier_pay_item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paytype = 0;
				chkwx.setChecked(false);
				chkzfb.setChecked(false);
				chkoff.setChecked(true);
				btnButton.setText("下单");
			}
		});

		txtoldprice = (TextView) this.findViewById(R.id.txtoldprice);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Any failure reading or casting the extra is swallowed and leaves goodsinfo null, which
		// then selects address-edit mode.
		try {
			goodsinfo = (String) intent
					.getSerializableExtra("goodsinfo_to_detail");
		} catch (Exception e) {

		}
		// In address-edit mode the info and payment panels are hidden, and the order button later
		// calls updateaddress instead of placing an order.
		if (goodsinfo == null || goodsinfo.equals("")) {
			lluserinfo.setVisibility(View.GONE);
			llpayinfo.setVisibility(View.GONE);
		}

		edtxm = (EditText) this.findViewById(R.id.edtxm);
		edttel = (EditText) this.findViewById(R.id.edttel);
		edtaddress = (EditText) this.findViewById(R.id.edtaddress);

		// One dialog is shared by every request on this screen. Each request shows it with its own
		// message, and each callback dismisses it on success or failure.
		pd = new ProgressDialog(ReceivInfoActivity.this);

		this.findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("获取联系信息");
		pd.show();
		// The contact fields are filled asynchronously, so the user may still be typing when the
		// response overwrites them with the server's values.
		getMyInfo(goodsinfo);

		btnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before validation so the toasts and dialog are not
				// covered.
				View view = ReceivInfoActivity.this.getWindow()
						.peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

				// The checks run in order (name, phone, address). The first empty field gets a
				// toast and focus, and the click stops there. getText().toString() does not return
				// null, so only the empty-string test matters.
				if (edtxm.getText().toString() == null
						|| edtxm.getText().toString().equals("")) {
					ToastUtils.showToast(ReceivInfoActivity.this, "请输入姓名");
					edtxm.requestFocus();
					return;
				}
				if (edttel.getText().toString() == null
						|| edttel.getText().toString().equals("")) {
					ToastUtils.showToast(ReceivInfoActivity.this, "请输入联系电话");
					edttel.requestFocus();
					return;
				}
				if (edtaddress.getText().toString() == null
						|| edtaddress.getText().toString().equals("")) {
					ToastUtils.showToast(ReceivInfoActivity.this, "请输入收货地址");
					edtaddress.requestFocus();
					return;
				}
				if (goodsinfo != null && !goodsinfo.equals("")) {
					if (paytype == 0) {
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.setMessage("系统正在下单");
						pd.show();
						buyGoods("0");
					} else if (paytype == 1) {
						// Creates the server order on the first tap. Once out_trade_no has been
						// set by a successful response, later taps only re-sign and resend the
						// saved order to Alipay.
						if (out_trade_no.equals("")) {
							addOnlineOrder(paytype + "");
							pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pd.setMessage("系统正在下单");
							pd.show();
						} else {
							retryzfb();
						}
					}
				} else {
					// Address-edit path: no goods, so the saved name, phone and address are sent
					// to the server.
					btnButton.setText("修改");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在更新收货地址");
					pd.show();
					updateaddress("");
				}

			}
		});

	}

	/**
	 * Fetches the user's name, phone, address and coupon state, and, when txt holds goods, the
	 * original and payable prices. The request is authenticated with the global username plus
	 * orgcode and an MD5 of the locally stored password. On a failure code or a network failure
	 * the screen closes. On -100 the local login is deleted and the login screen opens.
	 */
	public void getMyInfo(final String txt) {

		RequestParams params = new RequestParams();
		UserInfo info = DBUtils.getUserInfo();
		params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
		params.addBodyParameter("password", MD5Util.MD5(info.getPwd()));
		// The goods parameter is sent only in order mode, and the price block in onSuccess is
		// guarded by the same test, so address-edit mode never reads the price keys.
		if (txt != null && txt.length() > 0) {
			params.addBodyParameter("goodsinfo", txt);
		}

		HttpUtils http = new HttpUtils();
		// Connection timeout of 60000 ms, that is 60 seconds. Unlike the ordering requests, no
		// socket read timeout is set here.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/shopping/getmyinfo.jhtml",
				params, new RequestCallBack<String>() {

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
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// If the body is not valid JSON, object stays null and the getInt below
						// throws. The catch block then shows the retry toast and returns, and the
						// screen stays open.
						JSONObject object = null;
						try {
							Log.v("httpservcie", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							if (code == 0) {// 失败

								ToastUtils.showToast(ReceivInfoActivity.this,
										"获取用户信息失败,请重试");
								finish();
								return;
							}
							if (code == -100) {// 密码到期
								ToastUtils.showToast(ReceivInfoActivity.this,
										"密码错误，请重新登录");
								DBUtils.deleteUserInfo();
								startActivity(new Intent(
										ReceivInfoActivity.this,
										LoginActivity.class));
								finish();
								return;
							}
							// Only code 1 fills the fields. Any other code apart from 0 and -100
							// returns silently and leaves the fields as typed.
							if (code == 1) {// 成功
								edtxm.setText(object.getString("xm"));
								edttel.setText(object.getString("dh"));
								edtaddress.setText(object.getString("dz"));
								// A coupon value of -1 reveals the fixed explanation text. A value
								// of 1 reveals the current-coupon line with the server's
								// couponinfo. A value of 0 leaves both hidden, as set in onCreate.
								int coupon = object.getInt("coupon");
								if (coupon == 0) { // 无优惠劵
								} else if (coupon == -1) {
									txtyhjsm.setVisibility(View.VISIBLE);
								} else if (coupon == 1) {// 可用优惠券
									txtnowyhj.setVisibility(View.VISIBLE);
									txtnowyhj.setText(object
											.getString("couponinfo"));
								}
							} else {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showToast(ReceivInfoActivity.this, "暂时无法获取个人信息，请重试");
							return;
						}
						// Price display is in its own try so that a missing price key is ignored
						// and does not undo the contact fields already filled above.
						try {
							if (txt != null && txt.length() > 0) {
								str_oldprice = object.getString("infoprice");
								str_payprice = object.getString("payprice");
								str_vipinfo = object.getString("vipinfo");
								txtoldprice.setText("订单:￥" + str_oldprice);
								// ORing in the strike-through flag keeps the paint's existing
								// flags, so the original price appears crossed out next to the
								// paid price.
								txtoldprice.getPaint().setFlags(
										txtoldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
								txtpayprice.setText("实付￥" + str_payprice);
								txtvipinfo.setText(str_vipinfo);
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ToastUtils.showToast(ReceivInfoActivity.this, "暂时无法获取个人信息，请重试");
						finish();
					}
				});
	}

	/**
	 * Creates an order that will be paid online and, on success, starts the Alipay payment. The
	 * merchant id, seller account, signing key, order number, subject, price and notify URL all
	 * come from the server response and are stored in fields, because getOrderInfo, sign and
	 * retryzfb read them from there.
	 */
	public void addOnlineOrder(String paytype) {

		RequestParams params = new RequestParams();
		UserInfo info = DBUtils.getUserInfo();
		params.addBodyParameter("username", info.getUsername() + IntelComInfo.orgcode);
		params.addBodyParameter("usertel", edttel.getText().toString());
		params.addBodyParameter("address", edtaddress.getText().toString());
		params.addBodyParameter("realname", edtxm.getText().toString());
		params.addBodyParameter("goodsinfo", goodsinfo);
		params.addBodyParameter("password", MD5Util.MD5(info.getPwd()));
		params.addBodyParameter("paytype", paytype);// (0是货到付款，1是支付宝,)

		// Both the connect timeout and the socket read timeout are 60000 ms.
		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/shopping/add_online_order.jhtml", params,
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
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// Any code other than 0 and -100 counts as success. A null object from a
						// parse failure, or a missing key, lands in the catch block, which only
						// prints the stack trace, so the user sees no message.
						try {
							int code = object.getInt("code");
							if (code == 0) {// 失败
								ToastUtils.showToast(ReceivInfoActivity.this,
										"下单失败，请重试");
							} else if (code == -100) {// 密码到期
								ToastUtils.showToast(ReceivInfoActivity.this,
										"登录密码已过期，请重新登录");
								DBUtils.deleteUserInfo();
								startActivity(new Intent(
										ReceivInfoActivity.this,
										LoginActivity.class));
								finish();
							} else {// 成功

								ToastUtils.showToast(ReceivInfoActivity.this,
										"恭喜，订单已提交请支付");
								btnButton.setText("支付");

								// 支付宝支付
								PARTNER = object.getString("PARTNER");
								// RSA_PRIVATE has to be set before sign() runs, because sign()
								// reads this field rather than a parameter.
								SELLER = object.getString("SELLER");
								RSA_PRIVATE = object.getString("RSA_PRIVATE");

								subject = object.getString("orderinfo");
								body = object.getString("orderinfo");
								price = object.getString("price");
								out_trade_no = object.getString("out_trade_no");
								notify_url = object.getString("notify_url");

								// Subject and body both come from the same orderinfo value.
								String orderInfo = getOrderInfo(subject, body,
										price);

								String sign = sign(orderInfo);
								try {
									sign = URLEncoder.encode(sign, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								// Only the signature is URL-encoded. The resulting order string
								// has the form partner="..."&...&sign="..."&sign_type="RSA".
								final String payInfo = orderInfo + "&sign=\""
										+ sign + "\"&" + getSignType();

								// PayTask.pay is a blocking call, so it runs on a new thread. The
								// result string is handed back in a message because the UI can
								// only be updated on the main thread.
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										PayTask alipay = new PayTask(
												ReceivInfoActivity.this);
										// 调用支付接口
										String result = alipay.pay(payInfo,
												true);

										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								Thread payThread = new Thread(payRunnable);
								payThread.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ToastUtils
								.showToast(ReceivInfoActivity.this, "提交失败，重新再试"
										+ msg);
					}
				});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the main thread and may touch views. It receives the raw result strings from both
	 * payment threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				Log.v("支付宝反馈接口", (String) msg.obj);
				// Status 9000 is handled as paid and 8000 as awaiting confirmation. Any other
				// status, including null, shows the failure toast, and the activity stays open so
				// the user can tap again to retry.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast(ReceivInfoActivity.this, "恭喜你支付成功");
					Intent intent = new Intent();
					intent.putExtra("goodsids", goodsinfo);
					try {
						// For goodsinfo "12:3,15:1", the ids 12 and 15 are removed from the local
						// cart. Parse errors are ignored, so a cart cleanup failure still lets the
						// success path finish.
						String[] goods = goodsinfo.split(",");
						for (int m = 0; m < goods.length; m++) {
							DBUtils.deleteCartByid(goods[m].split(":")[0]);
						}
					} catch (Exception e) {
					}
					// Result code 20002 tells the caller the order went through. The goodsids
					// extra repeats the goods string so the caller can update its own lists.
					setResult(20002, intent);
					startActivity(new Intent(ReceivInfoActivity.this,
							OrderListActivity.class));
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ReceivInfoActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(ReceivInfoActivity.this, "支付失败,请重试", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(ReceivInfoActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Places a cash-on-delivery order. It sends the same parameters as addOnlineOrder to a
	 * different endpoint, and on success runs the same cart cleanup, result and navigation steps
	 * as a successful Alipay payment.
	 */
	public void buyGoods(String paytype) {

		RequestParams params = new RequestParams();
		UserInfo info = DBUtils.getUserInfo();
		params.addBodyParameter("username", info.getUsername() + IntelComInfo.orgcode);
		params.addBodyParameter("usertel", edttel.getText().toString());
		params.addBodyParameter("address", edtaddress.getText().toString());
		params.addBodyParameter("realname", edtxm.getText().toString());
		params.addBodyParameter("goodsinfo", goodsinfo);
		params.addBodyParameter("password", MD5Util.MD5(info.getPwd()));
		params.addBodyParameter("paytype", paytype);// (0是货到付款，1是支付宝,)

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/shopping/newbuyGoods.jhtml", params,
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
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							Log.v("httpservcie", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// As in addOnlineOrder, every code except 0 and -100 is handled as
							// success.
							int code = object.getInt("code");
							if (code == 0) {// 失败
								ToastUtils.showToast(ReceivInfoActivity.this,
										"下单失败，请重试");
							} else if (code == -100) {// 密码到期
								ToastUtils.showToast(ReceivInfoActivity.this,
										"登录密码已过期，请重新登录");
								DBUtils.deleteUserInfo();
								startActivity(new Intent(
										ReceivInfoActivity.this,
										LoginActivity.class));
								finish();
							} else {// 成功

								ToastUtils.showToast(ReceivInfoActivity.this,
										"恭喜，成功下单，请等待配送");
								Intent intent = new Intent();
								intent.putExtra("goodsids", goodsinfo);
								try {
									String[] goods = goodsinfo.split(",");
									for (int m = 0; m < goods.length; m++) {
										DBUtils.deleteCartByid(goods[m]
												.split(":")[0]);
									}
								} catch (Exception e) {
								}
								setResult(20002, intent);
								startActivity(new Intent(
										ReceivInfoActivity.this,
										OrderListActivity.class));
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ToastUtils
								.showToast(ReceivInfoActivity.this, "提交失败，重新再试"
										+ msg);
					}
				});
	}

	/**
	 * Saves the three edited fields as the user's delivery info. The address box is sent under the
	 * "city" key. A code of 0 keeps the screen open, and any other code closes it.
	 */
	public void updateaddress(final String txt) {

		RequestParams params = new RequestParams();
		if (IntelComInfo.username == null || IntelComInfo.username.equals("")
				|| IntelComInfo.username.equals(null)) {
			DBUtils.getUserInfo();
		}
		// The username is sent without a password, unlike the order requests.
		params.addBodyParameter("username", IntelComInfo.username + IntelComInfo.orgcode);
		params.addBodyParameter("dh", edttel.getText().toString());
		params.addBodyParameter("city", edtaddress.getText().toString());
		params.addBodyParameter("xm", edtxm.getText().toString());

		HttpUtils http = new HttpUtils();
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://shop.example:10101/updateaddress.jhtml", params,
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
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						JSONObject object = null;
						try {
							Log.v("httpservcie", responseInfo.result);
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							int code = object.getInt("code");
							if (code == 0) {// 失败
								ToastUtils.showToast(ReceivInfoActivity.this,
										"更新用户信息");
							} else {// 成功
								ToastUtils.showToast(ReceivInfoActivity.this,
										"更新成功");
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						try {
							pd.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ToastUtils.showToast(ReceivInfoActivity.this,
								"提交失败，重新再试");
					}
				});
	}

	/**
	 * create the order info. 创建订单信息
	 */
	public String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号

		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径

		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Each field is written as key="value" and joined with &. The first six values come from
		// the response fields, and the remaining keys (service, payment type, charset, 30m
		// timeout, return URL) are fixed. This exact string is what gets signed, so any change
		// here also changes the signature.
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// Appended after the signature, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Signs with the key stored by addOnlineOrder. Before that response arrives RSA_PRIVATE is
	 * empty, so this should only be called after a successful addOnlineOrder.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * Re-signs and resends the order saved by the last successful addOnlineOrder, without a new
	 * server request, so the same out_trade_no is offered for payment again.
	 */
	private void retryzfb() {
		String orderInfo = getOrderInfo(subject, body, price);

		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ReceivInfoActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
