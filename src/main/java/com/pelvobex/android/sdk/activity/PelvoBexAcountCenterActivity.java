/*
 * Account-center screen. It shows the logged-in user's name and offers switch-account and logout.
 * Both actions forward the incoming APPAAME_flag and close this screen right after.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.CheckUtils;

/**
 * 帐号中心: 当前帐号, 切换帐号与注销
 */
public class PelvoBexAcountCenterActivity extends Activity {
	/**
	 * The caller's flag, passed unchanged to the login screen or the logout hint.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_accountcenter_menu"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		TextView nickname = (TextView) findViewById(CheckUtils.getViewId(this, "mNicknameView_pelvobex_act_accountcenter_menu"));
		// When no user is logged in, the name view keeps the text from the layout.
		if (SdkConfig.getInstance().isLoggedIn()) {
			nickname.setText(SdkConfig.getInstance().getUserInfo().getUserName());
		}
		View switchView = findViewById(CheckUtils.getViewId(this, "mSwitchMenuView_pelvobex_act_accountcenter_menu"));
		// GONE removes the switch button from the layout entirely when the host has hidden account
		// switching.
		switchView.setVisibility(SdkConfig.getInstance().isSwitchAccountHidden() ? View.GONE : View.VISIBLE);
		switchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 清除当前登录, 打开登录界面选择其他帐号
				SdkConfig.clearLoginState();
				// The in-memory user is dropped first. Then the cached account is saved with
				// manualLogin "1" and loginState "0", and only after that does the login screen
				// open.
				SdkConfig.clearAccountInfo();
				PelvoBexNavigator.startActivityWithParams(PelvoBexAcountCenterActivity.this, PelvoBexLoginActivity.class, flag, null);
				finish();
			}
		});
		findViewById(CheckUtils.getViewId(this, "mMenuView_pelvobex_act_accountcenter_menu")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout is handed to PelvoBexNavigator with the host package name. This screen
				// finishes straight away, whatever happens in the hint.
				PelvoBexNavigator.showLogoutHint(PelvoBexAcountCenterActivity.this, flag, PelvoBex.getPackageName());
				finish();
			}
		});
	}
}
