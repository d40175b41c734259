package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.net.HttpPostTask;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.CipherUtils;
import com.pelvobex.android.sdk.util.Md5Util;
import com.pelvobex.android.sdk.util.NetworkUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册界面: 新帐号注册成功后直接登录
 */
public class PelvoBexRegisterActivity extends Activity {
	private EditText accountView;
	private EditText passwordView;
	private TextView tipView;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_register_menu"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		accountView = (EditText) findViewById(CheckUtils.getViewId(this, "mEmailView_pelvobex_act_register_menu"));
		passwordView = (EditText) findViewById(CheckUtils.getViewId(this, "mPasswordView_pelvobex_act_register_menu"));
		tipView = (TextView) findViewById(CheckUtils.getViewId(this, "mTipView_pelvobex_act_register_menu"));
		findViewById(CheckUtils.getViewId(this, "mCommitView_pelvobex_act_register_menu")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	private void tip(String name) {
		tipView.setText(getString(CheckUtils.getResourceId(this, getPackageName(), name)));
	}

	private void register() {
		final String account = accountView.getText().toString().trim();
		final String password = passwordView.getText().toString();
		if (account.length() == 0) {
			tip("pelvobex_hint_email_empty");
		} else if (password.length() == 0) {
			tip("pelvobex_hint_password_empty");
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			tip("pelvobex_hint_has_not_network");
		} else {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("account", CipherUtils.encrypt(account)));
			params.add(new BasicNameValuePair("password", CipherUtils.encrypt(Md5Util.md5(password).toLowerCase())));
			new HttpPostTask(ApiConfig.gameUserRegister, params, ParamBuilder.buildCommonParams(), new ResponseCallback() {
				public void onFailure() {
					tip("pelvobex_hint_http_request_fail");
				}

				public void onResponse(JSONObject json) {
					if (json.optInt("code", -1) == 0) {
						PelvoBexNavigator.loginSucceeded(PelvoBexRegisterActivity.this, flag, json, account, password);
						finish();
					} else {
						tipView.setText(json.optString("msg"));
					}
				}
			});
		}
	}
}
