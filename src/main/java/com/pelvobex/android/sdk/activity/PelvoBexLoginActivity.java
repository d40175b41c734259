/*
 * Login screen. Its fields are filled from a tapped saved account or from the APPAAME_INIT_ACCOUNT
 * and APPAAME_INIT_PASSWORD extras, and saved accounts can be removed from the list. The static
 * submit method is shared with the register screen. It validates the fields, posts encrypted
 * credentials together with the common parameters, and on code 0 completes the login through
 * PelvoBexNavigator and closes whichever screen called it.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.model.AccountInfo;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.net.HttpPostTask;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.CipherUtils;
import com.pelvobex.android.sdk.util.Md5Util;
import com.pelvobex.android.sdk.util.NetworkUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;
import com.pelvobex.android.sdk.widget.PelvoBexUserListView;
import com.pelvobex.android.sdk.widget.UserActionListener;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登录界面: 帐号、密码与保存的帐号列表
 */
public class PelvoBexLoginActivity extends Activity implements UserActionListener {
	private EditText accountView;
	private EditText passwordView;
	private TextView cautionView;
	private PelvoBexUserListView userListView;
	/**
	 * Kept in the same order as the names given to the list view, so a list position indexes this
	 * list directly.
	 */
	private ArrayList<AccountInfo> accounts;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_act_login_menu"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		accountView = (EditText) findViewById(CheckUtils.getViewId(this, "mAccountView_pelvobex_act_login_menu"));
		passwordView = (EditText) findViewById(CheckUtils.getViewId(this, "mPasswordView_pelvobex_act_login_menu"));
		cautionView = (TextView) findViewById(CheckUtils.getViewId(this, "mCautionLabel_pelvobex_act_login_menu"));
		userListView = (PelvoBexUserListView) findViewById(CheckUtils.getViewId(this, "mUserListView_pelvobex_act_login_menu"));
		userListView.setActionListener(this);
		showAccounts();
		// The password extra is read only when the account extra is present.
		if (getIntent().hasExtra("APPAAME_INIT_ACCOUNT")) {
			accountView.setText(getIntent().getStringExtra("APPAAME_INIT_ACCOUNT"));
			passwordView.setText(getIntent().getStringExtra("APPAAME_INIT_PASSWORD"));
		}
		findViewById(CheckUtils.getViewId(this, "mLoginView_pelvobex_act_login_menu")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void showAccounts() {
		accounts = SdkConfig.getInstance().getStoredAccounts();
		ArrayList<String> names = new ArrayList<String>();
		for (AccountInfo each : accounts) {
			names.add(each.account);
		}
		userListView.setUsers(names);
	}

	/**
	 * The position must be a valid index into the list last loaded by showAccounts.
	 */
	public void onSelect(int position) {
		accountView.setText(accounts.get(position).account);
		passwordView.setText(accounts.get(position).password);
	}

	public void onRemove(int position) {
		// Removes the entry from memory, saves the shorter list, then reloads, so the names and
		// positions stay in step with what is stored.
		accounts.remove(position);
		SdkConfig.getInstance().saveAccounts(accounts);
		showAccounts();
	}

	private void login() {
		submit(this, ApiConfig.gameUserLoginChanged, flag, accountView, passwordView, cautionView);
	}

	/**
	 * 登录与注册共用: 检查帐号和密码, 发送到接口, 成功后登录, 否则在提示中显示原因
	 */
	static void submit(final Activity screen, String url, final String flag, EditText accountView, EditText passwordView, final TextView hintView) {
		// Only the account is trimmed. The password is used exactly as typed, so a password made
		// of spaces passes the empty check.
		final String account = accountView.getText().toString().trim();
		final String password = passwordView.getText().toString();
		// Checks run in order and stop at the first problem. For example, an empty account with an
		// empty password shows only the account message, and no request is sent.
		if (account.length() == 0) {
			hint(hintView, "pelvobex_hint_email_empty");
		} else if (password.length() == 0) {
			hint(hintView, "pelvobex_hint_password_empty");
		} else if (!NetworkUtils.isNetworkAvailable(screen)) {
			hint(hintView, "pelvobex_hint_has_not_network");
		} else {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("account", CipherUtils.encrypt(account)));
			// The password is MD5-hashed, lower-cased and then encrypted. The account is encrypted
			// as typed.
			params.add(new BasicNameValuePair("password", CipherUtils.encrypt(Md5Util.md5(password).toLowerCase())));
			new HttpPostTask(url, params, ParamBuilder.buildCommonParams(), new ResponseCallback() {
				public void onFailure() {
					hint(hintView, "pelvobex_hint_http_request_fail");
				}

				public void onResponse(JSONObject json) {
					if (json.optInt("code", -1) == 0) {
						// loginSucceeded gets the plain typed password, not the hash.
						PelvoBexNavigator.loginSucceeded(screen, flag, json, account, password);
						screen.finish();
					} else {
						// Any code other than 0, including a missing one, shows the server's msg.
						// A missing msg clears the hint.
						hintView.setText(json.optString("msg"));
					}
				}
			});
		}
	}

	/**
	 * Looks up the text by resource name each time it is called.
	 */
	private static void hint(TextView hintView, String name) {
		hintView.setText(AppContext.getString(AppContext.getStringId(name)));
	}
}
