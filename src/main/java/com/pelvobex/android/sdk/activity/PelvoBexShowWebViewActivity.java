/*
 * Shows a web page under a title bar, with both the title and the address taken from intent
 * extras. The title bar's left button notifies the navigator with the flag and closes the screen.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.util.CheckUtils;

/**
 * 网页界面: 标题 APPAAME_title, 地址 APPAAME_url
 */
public class PelvoBexShowWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_showwebview_menu"));
		// Final so the click listener can read it.
		final String flag = getIntent().getStringExtra("APPAAME_flag");
		((TextView) findViewById(CheckUtils.getViewId(this, "mTextView_pelvobex_view_titlebar"))).setText(getIntent().getStringExtra("APPAAME_title"));
		findViewById(CheckUtils.getViewId(this, "mLeftView_pelvobex_view_titlebar")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PelvoBexNavigator.closeMenu(PelvoBexShowWebViewActivity.this, flag);
				finish();
			}
		});
		WebView webView = (WebView) findViewById(CheckUtils.getViewId(this, "pelvobex_web_container"));
		// A plain WebViewClient keeps link navigation inside this view. Unlike WebLayer,
		// JavaScript is not turned on here.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("APPAAME_url"));
	}
}
