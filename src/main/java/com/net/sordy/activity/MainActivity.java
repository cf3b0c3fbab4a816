/*
 * Hosts a four-page bottom-tab screen (home, category, cart, mine) and, at creation, starts three
 * independent background POSTs: a stored-credential check, a version check and a splash-image
 * fetch. Fragments are built once into a list that a FragmentPagerAdapter serves by index, and the
 * tab bar's click handlers and page listener both key off those indices. A broadcast receiver sets
 * flags that onResume later reads to jump to a page, or refreshes the cart badge directly. Shared
 * login state lives in IntelComInfo.username and the DBUtils user record, which several methods
 * read, fill in or clear. Splash images are downloaded on plain threads into a temporary folder,
 * then copied into the package folder under fixed names 1.jpg to 3.jpg.
 */
package com.net.sordy.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.net.sordy.bean.IntelComInfo;
import com.net.sordy.bean.UserInfo;
import com.net.sordy.bean.VersionInfo;
import com.net.sordy.fragment.AmHomeFragement;
import com.net.sordy.fragment.CartFragment;
import com.net.sordy.fragment.CategoryFragment;
import com.net.sordy.fragment.MineFragment;
import com.net.sordy.utils.DBUtils;
import com.net.sordy.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.ralverex.gouwuapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	private int[] mTabSelectors = new int[] {
			R.drawable.main_bottom_tab_category, R.drawable.main_bottom_tab_cart,
			R.drawable.main_bottom_tab_mine };
	private String[] mTabSpecs = new String[] { "category", "cart", "mine" };

	/**
	 * Badge showing the cart count; it is bound to R.id.txtmine and only ever changed by
	 * initInCartNum.
	 */
	private TextView mTvNumInCart;// 购物车角标

	// 添加显示第一个页卡
	public void activeCategory() {
		// Index 0 is the home fragment, because onCreate adds the fragments to the list in the
		// order home, category, cart, mine.
		mViewPager.setCurrentItem(0);
	}

	// 是否登录了,登录了状态下,以及用户id和头像
	private boolean isLogined;
	/**
	 * uid and icon, together with isLogined, are written only through setIsLogined; the "logout"
	 * broadcast clears isLogined alone and leaves these two as they were.
	 */
	private String uid;
	private String icon;
	private boolean isBack;

	private LinearLayout linehome,linecart,linepersonal,linecategory;
	private ImageView imghome,imgcart,imgpersonal,imgcategory;
	private VersionInfo versionInfo =new VersionInfo();
	/**
	 * Replaces versionInfo with a fresh object each call, so fields from an earlier response never
	 * carry over into a new dialog.
	 */
	public void checkUpdate() {
		versionInfo = new VersionInfo();
		versionInfo
				.setCurversionString(getResources().getString(R.string.version));	
		// When no username is in memory, the stored user is read first; the returned value is
		// discarded here, and the check below reads IntelComInfo.username again.
		if(IntelComInfo.username==null ||IntelComInfo.username.equals("")){
		 DBUtils.getUserInfo();
		}
		// 版本检测更新
		RequestParams params = new RequestParams();
		params.addBodyParameter("iworldAppVersion",
				versionInfo.getCurversionString());
		// The server always receives a username with orgcode appended; without a known user a
		// fixed digit string takes the user's place, e.g. "123456789" followed by the orgcode.
		if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
			params.addBodyParameter("username", IntelComInfo.username+IntelComInfo.orgcode);
		} else {
			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		}
		HttpUtils http = new HttpUtils();

		// Timeout is given in milliseconds, so 60000 means 60 seconds.
		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://app.example:10101/versionCodedzb.jhtml",
				params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// If the body is not JSON or has no "code" object, object stays null, the
						// next block throws, that exception is caught and printed, and no dialog
						// appears.
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result)
									.getJSONObject("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							Log.v("升级信息", object.toString());
							// All four fields must be present as strings; a missing key throws out
							// of the try before the dialog is built.
							versionInfo.setUpdatevesrionString(object
									.getString("iworldAppVersion"));
							versionInfo.setUpdateMd5codeString(object
									.getString("hashCode"));
							versionInfo.setUpdateString(object
									.getString("versionDes"));
							versionInfo.setDownloadpathString(object
									.getString("path"));

							// This code shows the dialog whenever the response parses; it does not
							// compare the current and offered versions. The title joins the app
							// name with the current version string.
							new AlertDialog.Builder(MainActivity.this)
									.setTitle(
											getResources().getString(
													R.string.app_name)
													+ versionInfo
															.getCurversionString())
									.setMessage(
											versionInfo.getUpdateString())
									.setIcon(R.drawable.app_icon)
									.setPositiveButton(
											"确定升级",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The download URL is passed to UpdateService as the
													// "url" extra. Starting it through the application
													// context ties the service to the app rather than to
													// this dialog.
													Intent intent = new Intent(
															MainActivity.this
																	.getApplicationContext(),
															UpdateService.class);
													intent.putExtra(
															"url",
															versionInfo
																	.getDownloadpathString());
													getApplication()
															.startService(
																	intent);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is only logged; no dialog appears and startup is not
						// affected.
						Log.v("出现错误", msg);

					}
				});
	}

	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private MyReceiver receiver;
	/**
	 * Set by the receiver, then read and cleared once in onResume, so each broadcast causes at
	 * most one page jump.
	 */
	private boolean isFromFavor;
	private boolean isFromDetail;

	/**
	 * Order matters: checkname and loadImage start with the stored user before any view work. The
	 * receiver is registered before the pager exists, and initInCartNum runs last, once the badge
	 * view is bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		checkname();
		mTvNumInCart = (TextView) findViewById(R.id.txtmine);
		loadImage();//获取闪屏
		imgcart=(ImageView) findViewById(R.id.imgmine);
		imghome=(ImageView) findViewById(R.id.imghome);
		imgpersonal=(ImageView) findViewById(R.id.imgjoin);
		imgcategory=(ImageView) findViewById(R.id.imgsearch);

		// Registers only when no receiver exists yet, so this activity instance holds at most one
		// registration, matching the single unregister in onDestroy.
		if (receiver == null) {
			Log.v("字这里哈", "是多了几分四六级的");
			receiver = new MyReceiver();
			// Only intents with the action "broadcast_filter" reach MyReceiver.
			IntentFilter filter = new IntentFilter("broadcast_filter");
			this.registerReceiver(receiver, filter);// 必须注册和注销广播
		}
		checkUpdate();
		mViewPager=(ViewPager) findViewById(R.id.pager);
		linehome=(LinearLayout) findViewById(R.id.linehome);
		linecategory=(LinearLayout) findViewById(R.id.linesearch);
		linepersonal=(LinearLayout) findViewById(R.id.linejoin);
		linecart=(LinearLayout) findViewById(R.id.linemine);
		// Each tab row jumps to the index of its fragment in list. The view ids do not match the
		// page names: linesearch opens page 1 (category), linemine opens page 2 (cart), and
		// linejoin opens page 3 (mine).
		linehome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		linecategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		linecart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
			}
		});
		linepersonal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(3);
			}
		});
		AmHomeFragement homefragement=new AmHomeFragement();
		CategoryFragment categoryFragment =new CategoryFragment();
		CartFragment cartFragment=new CartFragment();
		MineFragment  mineFragment =new MineFragment();
		// This add order fixes every index used by the tab clicks, onPageSelected, onResume and
		// activeCategory.
		list.add(homefragement);
		list.add(categoryFragment);
		list.add(cartFragment);
		list.add(mineFragment);
		// With four pages, a limit of 3 keeps every fragment attached, so switching tabs never
		// rebuilds one.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		initInCartNum();
	}
	//将碎片加入到集合
	private List<Fragment>list=new ArrayList<Fragment>();
	private ViewPager mViewPager;
		/* 1. view 实例化 2. viewPager.setAdarpter() */
		class MenuAdapter extends FragmentPagerAdapter{

			public MenuAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				
				// Returns the same instance every time; the adapter never creates fragments
				// itself.
				return list.get(position);
			}

			@Override
			public int getCount() {
				
				return list.size();
			}
			
		}
	/**
	 * 监听ViewPager变化
	 * */
	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		/**
		 * Scroll callbacks are left empty; only the final page selection updates the tab icons.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * The selected page's own icon gets its "_normal" drawable (homep for home), and the other
		 * three get "_focus" (homen for home). For example, selecting page 2 sets the cart to
		 * _normal and the rest to _focus/homen. Positions outside 0 to 3 change nothing.
		 */
		@Override
		public void onPageSelected(int position) {
			if(position==0){
				imghome.setImageResource(R.drawable.homep);
				imgcategory.setImageResource(R.drawable.main_bottom_tab_category_focus);
				imgcart.setImageResource(R.drawable.main_bottom_tab_cart_focus);
				imgpersonal.setImageResource(R.drawable.main_bottom_tab_personal_focus);
			}else if(position==1){
				imghome.setImageResource(R.drawable.homen);
				imgcategory.setImageResource(R.drawable.main_bottom_tab_category_normal);
				imgcart.setImageResource(R.drawable.main_bottom_tab_cart_focus);
				imgpersonal.setImageResource(R.drawable.main_bottom_tab_personal_focus);
			}else if(position==2){
				imghome.setImageResource(R.drawable.homen);
				imgcategory.setImageResource(R.drawable.main_bottom_tab_category_focus);
				imgcart.setImageResource(R.drawable.main_bottom_tab_cart_normal);
				imgpersonal.setImageResource(R.drawable.main_bottom_tab_personal_focus);
			}else if(position==3){
				imghome.setImageResource(R.drawable.homen);
				imgcategory.setImageResource(R.drawable.main_bottom_tab_category_focus);
				imgcart.setImageResource(R.drawable.main_bottom_tab_cart_focus);
				imgpersonal.setImageResource(R.drawable.main_bottom_tab_personal_normal);
			}
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.v("start","start");
	}

	/**
	 * Reads the flags that MyReceiver sets: from_favor goes to page 0, from_detail goes to page 2,
	 * and favor wins if both are set. Each flag is cleared after use.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		try {
			if(isFromFavor){
				mViewPager.setCurrentItem(0);
				isFromFavor = false;
			}else if(isFromDetail){
				mViewPager.setCurrentItem(2);
				isFromDetail = false;
			}
		} catch (Exception e) {
		}
		try {
			// peekDecorView returns null if the window has no decor yet; in that case there is
			// nothing to take a token from, so the keyboard step is skipped.
			View view = this.getWindow().peekDecorView();
			if (view != null) {
			    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration in onCreate.
		this.unregisterReceiver(receiver);
		super.onDestroy();
		Log.v("注销广播了","注销广播了");
	}

	/**
	 * Shows the badge only for a known user with a count above zero. A count of zero uses
	 * INVISIBLE, so the badge keeps its space, while no stored user at all uses GONE. If only the
	 * stored record exists, its username is copied into IntelComInfo.username first, so later
	 * calls take the first branch.
	 */
	private void initInCartNum() {
		if (IntelComInfo.username != null && !IntelComInfo.username.equals("")) {
			int num = DBUtils.getInCartNum();
			if (num > 0) {
				mTvNumInCart.setVisibility(View.VISIBLE);
				mTvNumInCart.setText("" + num);
			} else {
				mTvNumInCart.setVisibility(View.INVISIBLE);
			}
		} else {
			UserInfo userInfo = DBUtils.getUserInfo();
			if (userInfo == null) {
				mTvNumInCart.setVisibility(View.GONE);
			} else {
				IntelComInfo.username = userInfo.getUsername();
				int num = DBUtils.getInCartNum();
				if (num > 0) {
					mTvNumInCart.setVisibility(View.VISIBLE);
					mTvNumInCart.setText("" + num);
				} else {
					mTvNumInCart.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Toast.makeText(this, scanResult, Toast.LENGTH_LONG).show();
			int index = scanResult.indexOf("http://");
			if (index != -1) {
				Uri uri = Uri.parse(scanResult);
				// 启动浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

		}
	}

	/**
	 * The first back press only shows a toast and returns false without calling super. The case
	 * then breaks, and every later press (isBack stays true) falls into default and goes to the
	 * system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 第一次按返回键只提示，之后交给系统处理
			if (!isBack) {
				isBack = true;
				Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_SHORT).show();
				break;
			}

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Stores all three values together; the getters below return them unchanged.
	 */
	public void setIsLogined(boolean isLogined, String uid, String icon) {
		this.isLogined = isLogined;
		this.uid = uid;
		this.icon = icon;
	}

	public boolean getLogined() {
		return isLogined;
	}

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Looks up the internal MenuBuilder class by reflection and calls its hidden
	 * setOptionalIconsVisible on the passed menu. Any failure, such as the class or method not
	 * existing, is printed and ignored.
	 */
	private void setIconEnable(Menu menu, boolean enable) {
		try {
			Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
			Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
			m.setAccessible(true);

			// MenuBuilder实现Menu接口，创建菜单时，传进来的menu其实就是MenuBuilder对象(java的多态特征)
			m.invoke(menu, enable);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the "broadcast_intent" extra. Flag messages only mark what onResume should do, while
	 * "refresh_incart" updates the badge at once; any other text does nothing.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得广播携带的参数
			String msg = intent.getStringExtra("broadcast_intent");
			// msg is compared by calling equals on it, so the extra must be present for any branch
			// to run.
			if (msg.equals("from_favor")) {
				isFromFavor = true;
			} else if (msg.equals("refresh_incart")) {
				initInCartNum();
			} else if (msg.equals("from_detail")) {
				isFromDetail = true;
				Log.v("收到了广播了","收到了广播了");
			} else if(msg.equals("logout")){
				isLogined =false;
			}
		}

	}
	/**
	 * Re-sends the stored credentials with grant_type "password" to confirm the saved account
	 * still works. It does nothing when DBUtils has no stored user.
	 */
	private void checkname(){
		try {
		UserInfo user=DBUtils.getUserInfo();
		if(user!=null){
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", user.getUsername()+IntelComInfo.orgcode);
		params.addBodyParameter("pwd",user.getPwd());
		params.addBodyParameter("grant_type", "password");

		HttpUtils http = new HttpUtils();

		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, "http://app.example:10101/OAuth3.jhtml",
				params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							Log.v("升级信息", object.toString());
							// info -29 means the account is disabled, and a null or missing
							// accessToken means its credentials changed. Either case clears the
							// in-memory username and the stored record, so later code treats the
							// user as logged out.
							int code =object
									.getInt("info");
							if(code==-29){
							   ToastUtils.showToast(MainActivity.this, "账号被禁用了，请联系管理员");
							   IntelComInfo.username = null;
							   DBUtils.deleteUserInfo();
							}else if(object.isNull("accessToken")){
								ToastUtils.showToast(MainActivity.this, "账号被修改了，请重新登录");
								IntelComInfo.username = null;
								DBUtils.deleteUserInfo(); 
							}
							

						} catch (Exception e) {
							// Reached when "info" is missing or not an int. A "code" of 0 is then
							// handled as a changed account, and any other value or a missing key
							// leaves the user as is.
							try {
								int result =object.getInt("code");
								if(result==0){
									ToastUtils.showToast(MainActivity.this, "账号被修改了，请重新登录");
									IntelComInfo.username = null;
									DBUtils.deleteUserInfo(); 
								}
							} catch (Exception e2) {
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("出现错误", msg);
					}
				});
		}
		} catch (Exception e) {
		}
	}
	/**
	 * Asks the server for up to three splash image paths in "infos". Each usable entry is
	 * downloaded on its own thread, so the three files can finish in any order.
	 */
	public void loadImage(){
		RequestParams params = new RequestParams();
		UserInfo userinfo = DBUtils.getUserInfo();
		if (userinfo != null) {
			params.addBodyParameter("username", userinfo.getUsername()+IntelComInfo.orgcode);
		} else {
			params.addBodyParameter("username", "123456789" + IntelComInfo.orgcode);
		}

		HttpUtils http = new HttpUtils();

		http.configTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST,"http://app.example:10101/AdroidFlashScreen.jhtml", params,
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
							Log.v("下载闪屏", responseInfo.result);
							JSONObject result = new JSONObject(responseInfo.result);
                            JSONArray arr=result.getJSONArray("infos");
                            // Fixed size 3: extra array entries are ignored, and slots with no
                            // entry stay null.
                            String []flaStrings=new String[3];
                            // The package name and "tem" are joined without a separator, so for
                            // package com.a the temp folder is com.atem, a sibling of the com.a
                            // folder on external storage.
                            new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "tem").mkdirs();
                            new File(Environment.getExternalStorageDirectory() + "/" + getPackageName()).mkdirs();
                            for(int i=0;i<arr.length()&&i<flaStrings.length;i++){
                            	// A JSON null becomes the text "null" through toString, which is
                            	// why each check below rejects "null" as well as null and empty.
                            	flaStrings[i]=arr.get(i).toString();
                            }
                            if(flaStrings[0]!=null&&!flaStrings[0].equals("")&&!flaStrings[0].equals("null")){
                            	File cacheFile = new File(Environment.getExternalStorageDirectory() + "/"
                    					+ getPackageName() + "tem/1.jpg");
                            	if(flaStrings[0].indexOf("http://")>-1){
                            		loadImage(cacheFile,flaStrings[0]); 
                            	}else{
                            		loadImage(cacheFile,"http://app.example:10101"+flaStrings[0]); 
                            	}
                            }
                            if(flaStrings[1]!=null&&!flaStrings[1].equals("")&&!flaStrings[1].equals("null")){
                            	File cacheFile2 = new File(Environment.getExternalStorageDirectory() + "/"
                    					+ getPackageName() + "tem/2.jpg");
                            	if(flaStrings[1].indexOf("http://")>-1){
                            		loadImage2(cacheFile2,flaStrings[1]); 
                            	}else{
                            		loadImage2(cacheFile2,"http://app.example:10101"+flaStrings[1]); 
                            	}
                            }
                            if(flaStrings[2]!=null&&!flaStrings[2].equals("")&&!flaStrings[2].equals("null")){
                            	File cacheFile3 = new File(Environment.getExternalStorageDirectory() + "/"
                    					+ getPackageName() + "tem/3.jpg");
                            	if(flaStrings[2].indexOf("http://")>-1){
                            		loadImage3(cacheFile3,flaStrings[2]); 
                            	}else{
                            		loadImage3(cacheFile3,"http://app.example:10101"+flaStrings[2]); 
                            	}
                            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("出现错误", msg);
					}
				});
	}
	
	/**
	 * Copies in 5 KB chunks and flushes before the streams close in finally. The target is created
	 * or overwritten by FileOutputStream, and its parent folder must already exist.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException {
	    BufferedInputStream inBuff = null;
	    BufferedOutputStream outBuff = null;
	    try {
	    // 新建文件输入流并对它进行缓冲
	    inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

	    // 新建文件输出流并对它进行缓冲
	    outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

	    // 缓冲数组
	    byte[] b = new byte[5 * 1024];
	    int len;
	    while ((len = inBuff.read(b)) != -1) {
	    outBuff.write(b, 0, len);
	    }
	   // 刷新此缓冲的输出流
	    outBuff.flush();
	   

	} finally {
	    // 关闭流
	    if (inBuff != null)
	inBuff.close();
	   if (outBuff != null)
	    outBuff.close();
	  }
	}
	
	/**
	 * Runs down on a new thread so the network and file work stay off the main thread. Nothing is
	 * reported back to the activity.
	 */
	public void loadImage(final File imageFile,final String imageUrl) {
	try {
	new Thread(new Runnable() {
			public void run() {
				down(imageFile,imageUrl);
			}
			}).start();
		} catch (Exception e) {
			}
			}
	public void loadImage2(final File imageFile,final String imageUrl) {
		try {
		new Thread(new Runnable() {
				public void run() {
					down2(imageFile,imageUrl);
				}
				}).start();
			} catch (Exception e) {
				}
				}
	
	
	/**
	 * Downloads into the temp file and, only if that file ends up non-empty, replaces
	 * package/1.jpg with a copy. The copy means the final image never holds a partial download.
	 */
	public void down(File file,String imgUrl) {
		Log.v("玉树下载","玉树下载");
        byte buffer[] = new byte[8 * 1024];
        URLConnection connection = null;
        try {
            URL u = new URL(imgUrl);
            // A malformed URL or a failure to open returns at once, before any file is created or
            // changed.
            connection = u.openConnection();
        } catch (Exception e) {
            System.out.println("ERR:" + imgUrl);
            return;
        }
        // A read that stalls for 100 seconds throws, and the catch below then deletes the partial
        // file.
        connection.setReadTimeout(100 * 1000);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            is = connection.getInputStream();
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
        	Log.v("下载优优错误","下载优优错误");
            e.printStackTrace();
            // Deleting here makes file.exists() false, so finally skips the copy and the previous
            // 1.jpg stays in place.
            file.delete();
        } finally {
            // 下载成功后复制为第一张闪屏图
            if (fos != null && file.exists() && file.length() > 0) {
                try {
                    fos.close();
                    Log.v("下载第一个文件成功","下载第一个文件成功");
                    File cacheFile = new File(Environment.getExternalStorageDirectory() + "/"
                            + getPackageName()+"/1.jpg");
                    // The old image is removed first so the copy always starts from an empty
                    // target.
                    if(cacheFile.exists()){
                        cacheFile.delete();
                        Log.v("更新闪频删除第一个文件","更新闪频删除第一个文件");
                    }
                    copyFile(file, cacheFile);
                } catch (IOException e) {
                    Log.v("更新闪频错误","更新闪频错误");
                    e.printStackTrace();
                }
            }
            // Runs on every path, including after the success branch above has already closed fos.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
            }
        }
    }
	/**
	 * Same flow as down, but the result goes to package/2.jpg, and copy failures are ignored
	 * rather than logged.
	 */
	public void down2(File file,String imgUrl) {
		Log.v("玉树下载","玉树下载");
        byte buffer[] = new byte[8 * 1024];
        URLConnection connection = null;
        try {
            URL u = new URL(imgUrl);
            connection = u.openConnection();
        } catch (Exception e) {
            System.out.println("ERR:" + imgUrl);
            return;
        }
        connection.setReadTimeout(100 * 1000);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            is = connection.getInputStream();
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // 下载成功后复制为第二张闪屏图
            if (fos != null && file.exists() && file.length() > 0) {
                try {
                    fos.close();
                    File cacheFile = new File(Environment.getExternalStorageDirectory() + "/"
                            + getPackageName()+"/2.jpg");
                    if(cacheFile.exists()){
                        cacheFile.delete();
                    }
                    copyFile(file, cacheFile);
                } catch (IOException e) {
                }
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
            }
        }
    }
	/**
	 * Starts down3 on its own thread, just as loadImage and loadImage2 do for the first two
	 * images.
	 */
	public void loadImage3(final File imageFile,final String imageUrl) {
		try {
		new Thread(new Runnable() {
				public void run() {
					down3(imageFile,imageUrl);
				}
				}).start();
			} catch (Exception e) {
				}
				}
	
	/**
	 * Same flow as down2, with the result copied to package/3.jpg.
	 */
	public void down3(File file,String imgUrl) {
        byte buffer[] = new byte[8 * 1024];
        URLConnection connection = null;
        try {
            URL u = new URL(imgUrl);
            connection = u.openConnection();
        } catch (Exception e) {
            System.out.println("ERR:" + imgUrl);
            return;
        }
        connection.setReadTimeout(100 * 1000);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            is = connection.getInputStream();
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed or interrupted download removes the temp file, which keeps any existing
            // 3.jpg unchanged.
            file.delete();
        } finally {
            // 下载成功后复制为第三张闪屏图
            if (fos != null && file.exists() && file.length() > 0) {
                try {
                    fos.close();
                    File cacheFile = new File(Environment.getExternalStorageDirectory() + "/"
                            + getPackageName()+"/3.jpg");
                    if(cacheFile.exists()){
                        cacheFile.delete();
                    }
                    copyFile(file, cacheFile);
                } catch (IOException e) {
                }
            }
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
            }
        }
    }

}
