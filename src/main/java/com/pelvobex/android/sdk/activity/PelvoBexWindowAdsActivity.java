/*
 * Ad window. It sends a GET with the common parameters to the ads address, carrying the id from
 * the KEY_ADSID extra. Code 0 shows the image view with the reply's title as its content
 * description. A failed request or any other code shows an error toast and closes the window. The
 * close button finishes the window at any time.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.net.HttpGetTask;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 窗口广告: 按广告id向广告服务请求广告并显示, 带关闭按钮
 */
public class PelvoBexWindowAdsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_window_ads"));
		final ImageView adView = (ImageView) findViewById(CheckUtils.getViewId(this, "pelvobex_image__window_ads"));
		findViewById(CheckUtils.getViewId(this, "pelvobex_btn_close_window_ads")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(PelvoBex.KEY_ADSID, getIntent().getStringExtra(PelvoBex.KEY_ADSID)));
		new HttpGetTask(ApiConfig.ADS_URL, params, ParamBuilder.buildCommonParams(), new ResponseCallback() {
			public void onFailure() {
				AppContext.showToast(AppContext.getStringId("pelvobex_hint_requestads_error"));
				finish();
			}

			public void onResponse(JSONObject json) {
				// A missing code reads as -1 and takes the failure path.
				if (json.optInt("code", -1) == 0) {
					adView.setContentDescription(json.optString("title"));
					adView.setVisibility(View.VISIBLE);
				} else {
					// Reuses the failure path, so both cases show the toast and finish.
					onFailure();
				}
			}
		});
	}
}
