/*
 * Payment screen. The order is built from the logged-in user name, the server and role in
 * SdkConfig, the pay extension data and the goods id from the intent. It is printed as name: value
 * lines, and the same list is posted to the pay address when the submit button is pressed. Each
 * result is appended to the text view. A paid reply also shows a toast, broadcasts code 37 with
 * the flag and closes the screen.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.net.HttpPostTask;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付中心: 显示订单, 在计费服务上支付; 支付成功返回37
 */
public class PelvoBexVoucherActivity extends Activity {
	private TextView orderView;
	private String flag;
	/**
	 * Built once in onCreate, so every pay press posts this same list.
	 */
	private ArrayList<BasicNameValuePair> order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_payment"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		SdkConfig config = SdkConfig.getInstance();
		order = new ArrayList<BasicNameValuePair>();
		// If no user is logged in, an empty user is sent instead of failing.
		order.add(new BasicNameValuePair("user", config.getUserInfo() == null ? "" : config.getUserInfo().getUserName()));
		order.add(new BasicNameValuePair("serverid", config.getServerId()));
		order.add(new BasicNameValuePair("servername", config.getServerName()));
		order.add(new BasicNameValuePair("roleid", config.getPlayerId()));
		order.add(new BasicNameValuePair("rolename", config.getPlayerName()));
		order.add(new BasicNameValuePair("paydata", config.getPayExpandData()));
		order.add(new BasicNameValuePair(PelvoBex.KEY_GOODS_ID, getIntent().getStringExtra(PelvoBex.KEY_GOODS_ID)));
		StringBuilder text = new StringBuilder();
		for (BasicNameValuePair each : order) {
			// Null values print as empty text, so every line still shows its name.
			text.append(each.getName()).append(": ").append(each.getValue() == null ? "" : each.getValue()).append('\n');
		}
		orderView = (TextView) findViewById(CheckUtils.getViewId(this, "pelvobex_web_container"));
		orderView.setText(text);
		findViewById(CheckUtils.getViewId(this, "pelvobex_btn_submit")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// Messages are appended, never replaced, so repeated presses build up a running log.
		orderView.append(getString(AppContext.getStringId("pelvobex_hint_paying")) + "\n");
		new HttpPostTask(ApiConfig.PAY_URL, order, ParamBuilder.buildCommonParams(), new ResponseCallback() {
			public void onFailure() {
				orderView.append(getString(AppContext.getStringId("pelvobex_hint_http_request_fail")) + "\n");
			}

			public void onResponse(JSONObject json) {
				// Only a true paid flag counts. A missing flag reads as false, and the server's
				// msg is appended instead.
				if (json.optBoolean("paid")) {
					AppContext.showToast(AppContext.getStringId("pelvobex_hint_pay_success"));
					AppContext.sendProcessBroadcast(flag, 37, PelvoBexVoucherActivity.this);
					finish();
				} else {
					orderView.append(json.optString("msg") + "\n");
				}
			}
		});
	}
}
