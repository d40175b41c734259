/*
 * Menu grid screen that builds one tappable cell per menu item. Items come from the saved menu
 * preference, or from the bundled raw resource when nothing is saved. A receiver is registered in
 * onCreate and removed in onDestroy. It rebuilds the grid when the menu-update-complete action
 * arrives and finishes the screen on the close-activity action. Tapping a cell passes the item and
 * its type to PelvoBex.handleMenuAction.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.PrefsUtils;
import com.pelvobex.android.sdk.util.StringDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 菜单界面: 保存的菜单项(没有时用 raw/pelvobex_menu), 点击执行该项, 菜单更新完成后刷新
 */
public class PelvoBexGridMenuActivity extends Activity {
	private String flag;
	private ViewGroup menuView;

	/**
	 * Both actions carry the package name as a prefix, so only the suffix is checked. Any other
	 * action this filter admits, which is only the close action, finishes the screen.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().endsWith("_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU")) {
				showMenu();
			} else {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelvoBexNavigator.applyScreenOrientation(this);
		setContentView(CheckUtils.getLayoutId(this, "pelvobex_view_menugrid"));
		flag = getIntent().getStringExtra("APPAAME_flag");
		menuView = (ViewGroup) findViewById(CheckUtils.getViewId(this, "mMenuView_pelvobex_view_menugrid"));
		findViewById(CheckUtils.getViewId(this, "mCloseView_pelvobex_view_menugrid")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Notifies the navigator with the flag before the screen closes.
				PelvoBexNavigator.closeMenu(PelvoBexGridMenuActivity.this, flag);
				finish();
			}
		});
		IntentFilter filter = new IntentFilter(PelvoBex.getPackageName() + "_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU");
		filter.addAction(PelvoBex.getPackageName() + "_APPAAME_ACTION_CLOSEACTIVITY_MENU");
		// Registered before the first showMenu, so an update that finishes later still triggers a
		// rebuild. It must stay paired with the unregister in onDestroy.
		registerReceiver(receiver, filter);
		showMenu();
	}

	private void showMenu() {
		// Clearing first stops repeated rebuilds from stacking duplicate cells.
		menuView.removeAllViews();
		// The loading label is visible only while SdkConfig reports a menu update in progress.
		findViewById(CheckUtils.getViewId(this, "mLoadingTextView_pelvobex_view_menugrid"))
				.setVisibility(SdkConfig.getInstance().isMenuUpdating() ? View.VISIBLE : View.GONE);
		// Cells appear in the order loadMenuItems returns; nothing is sorted here.
		for (final MenuItem item : loadMenuItems(this)) {
			View itemView = LayoutInflater.from(this).inflate(CheckUtils.getLayoutId(this, "pelvobex_view_menugrid_item"), menuView, false);
			((TextView) itemView.findViewById(CheckUtils.getViewId(this, "mTextView_pelvobex_view_menugrid_item"))).setText(item.name);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The item is final, so each listener keeps its own menu entry and type.
					PelvoBex.handleMenuAction(item, PelvoBexGridMenuActivity.this, item.type);
				}
			});
			menuView.addView(itemView);
		}
	}

	/**
	 * 服务器下发并保存的菜单, 没有时读取 raw/pelvobex_menu
	 */
	static ArrayList<MenuItem> loadMenuItems(Context ctx) {
		// The saved string goes through StringDecoder first. A zero-length result counts as no
		// saved menu.
		String json = StringDecoder.decode(PrefsUtils.getDefault().getString("PELVOBEX_KEY_MENUINFO"));
		if (json.length() == 0) {
			InputStream is = ctx.getResources().openRawResource(ctx.getResources().getIdentifier("pelvobex_menu", "raw", ctx.getPackageName()));
			// The \A delimiter makes Scanner return the whole stream as one token.
			json = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		}
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				items.add(new MenuItem(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// Malformed JSON, whether saved or bundled, becomes an unchecked exception instead of
			// an empty menu.
			throw new IllegalStateException(e);
		}
		return items;
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
