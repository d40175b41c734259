/*
 * Registration screen. It collects an account and password and sends them through
 * PelvoBexLoginActivity.submit with the register address. Validation, encryption, hints and the
 * login after success therefore work exactly as on the login screen.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.util.CheckUtils;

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
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_register_menu"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		accountView = (EditText) findViewById(CheckUtils.getViewId(this, "mEmailView_pelvobex_act_register_menu"));
		passwordView = (EditText) findViewById(CheckUtils.getViewId(this, "mPasswordView_pelvobex_act_register_menu"));
		// Shows the validation and server messages that submit writes.
		tipView = (TextView) findViewById(CheckUtils.getViewId(this, "mTipView_pelvobex_act_register_menu"));
		findViewById(CheckUtils.getViewId(this, "mCommitView_pelvobex_act_register_menu")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});
	}

	private void register() {
		// On success, submit logs in and finishes this screen.
		PelvoBexLoginActivity.submit(this, ApiConfig.gameUserRegister, flag, accountView, passwordView, tipView);
	}
}
