/*
 * onCreate does all the work: it registers the screen with SysApplication, fills the title bar,
 * makes the back text finish the screen and loads the page once. Nothing reloads it later.
 */
package com.net.sordy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.ralverex.gouwuapp.R;

/**
 * 首页头条（横幅）详情：WebView 显示 extra "url"，标题为 extra "goodsname"。
 */
public class BagAboutAct extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.bagaboutact);

		// A missing extra gives null, and the title then shows empty text.
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("goodsname");

		TextView txttitle = (TextView) findViewById(R.id.txttitle);
		txttitle.setText(title);
		findViewById(R.id.txt_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mWebView = (WebView) findViewById(R.id.news_content);
		mWebView.loadUrl(url);
	}
}
