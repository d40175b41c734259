/*
 * Keeps process-wide settings and login state in a lazily created singleton. Saved accounts are
 * stored in the pelvobex_pfrfile_accounts preferences file: one JSON array under one key, and the
 * cached user id under another. Each account method reads that array fresh, edits a copy and
 * writes the whole array back. login moves the account to the front, records it as cached and sets
 * the in-memory user that isLoggedIn checks. clearLoginState and clearAccountInfo undo those parts
 * separately.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.util.PrefsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * SDK的运行配置、登录状态与本地保存的帐号
 */
public class SdkConfig {
	private static final String ACCOUNT_FILE = "pelvobex_pfrfile_accounts";
	private static final String KEY_ACCOUNTS = "PELVOBEX_KEY_ACCOUNTS";
	private static final String KEY_CACHED = "PELVOBEX_KEY_CACHED_USERID";

	/**
	 * Created by the first getInstance call and reused from then on.
	 */
	private static SdkConfig instance;

	private boolean initFlag;
	private String packageName;
	private int appId;
	private String appKey;
	private String channelId;
	private boolean menuUpdating;
	private boolean menuExpanded;
	private boolean logoButtonShown;
	private boolean switchAccountHidden;
	private boolean debugMode;
	/**
	 * Logging starts on, while every other flag starts false.
	 */
	private boolean showLog = true;
	private String payExpandData;
	private String playerId;
	private String playerName;
	private String serverId;
	private String serverName;
	private int initDuckPosition;
	private int screenOrientation;
	private PelvoBexUserInfo userInfo;

	public static SdkConfig getInstance() {
		if (instance == null) {
			instance = new SdkConfig();
		}
		return instance;
	}

	public boolean isInitFlag() { return initFlag; }
	public void setInitFlag(boolean initFlag) { this.initFlag = initFlag; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public int getAppId() { return appId; }
	public void setAppId(int appId) { this.appId = appId; }
	/**
	 * The app id as text; for example, 1001 gives "1001".
	 */
	public String getGameId() { return String.valueOf(appId); }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public boolean isMenuUpdating() { return menuUpdating; }
	public void setMenuUpdating(boolean menuUpdating) { this.menuUpdating = menuUpdating; }
	public boolean isMenuExpanded() { return menuExpanded; }
	public void setMenuExpanded(boolean menuExpanded) { this.menuExpanded = menuExpanded; }
	public boolean isLogoButtonShown() { return logoButtonShown; }
	public void setLogoButtonShown(boolean logoButtonShown) { this.logoButtonShown = logoButtonShown; }
	public void hideSwitchAccount() { switchAccountHidden = true; }
	public boolean isSwitchAccountHidden() { return switchAccountHidden; }
	public boolean isDebugMode() { return debugMode; }
	public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
	public boolean isShowLog() { return showLog; }
	public void setShowLog(boolean showLog) { this.showLog = showLog; }
	public String getPayExpandData() { return payExpandData; }
	public void setPayExpandData(String payExpandData) { this.payExpandData = payExpandData; }
	public String getPlayerId() { return playerId; }
	public void setPlayerId(String playerId) { this.playerId = playerId; }
	public String getPlayerName() { return playerName; }
	public void setPlayerName(String playerName) { this.playerName = playerName; }
	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public int getInitDuckPosition() { return initDuckPosition; }
	public void setInitDuckPosition(int initDuckPosition) { this.initDuckPosition = initDuckPosition; }
	public int getScreenOrientation() { return screenOrientation; }
	public void setScreenOrientation(int screenOrientation) { this.screenOrientation = screenOrientation; }
	public PelvoBexUserInfo getUserInfo() { return userInfo; }

	/**
	 * Only login sets userInfo and only clearLoginState clears it. Nothing here restores it from
	 * the saved accounts.
	 */
	public boolean isLoggedIn() {
		return userInfo != null;
	}

	/**
	 * 退出游戏时清除本次运行的菜单和角色信息
	 */
	public void reset() {
		menuExpanded = false;
		menuUpdating = false;
		playerId = playerName = serverId = serverName = null;
	}

	/**
	 * 登录成功: 保存帐号并记为当前缓存帐号
	 */
	public void login(AccountInfo info) {
		// Marks the record as logged in with automatic login before it is saved.
		info.loginState = "1";
		info.manualLogin = "0";
		ArrayList<AccountInfo> accounts = getStoredAccounts();
		// Walking backwards lets remove(i) run without skipping an entry, and it drops every
		// stored copy of this userId. For example, stored ids [a, b, a] become [b], and adding a
		// at the front gives [a, b].
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (info.userId.equals(accounts.get(i).userId)) {
				accounts.remove(i);
			}
		}
		accounts.add(0, info);
		saveAccounts(accounts);
		// The cached id is written after the list, so getCachedAccount can find the new record.
		PrefsUtils.getPrefs(ACCOUNT_FILE).putString(KEY_CACHED, info.userId);
		userInfo = new PelvoBexUserInfo(info.userId, info.userName);
	}

	/**
	 * 本地保存的帐号, 最近登录的在前
	 */
	public ArrayList<AccountInfo> getStoredAccounts() {
		ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
		try {
			String stored = PrefsUtils.getPrefs(ACCOUNT_FILE).getString(KEY_ACCOUNTS);
			// An empty stored string is read as an empty array.
			JSONArray array = new JSONArray(stored.length() == 0 ? "[]" : stored);
			for (int i = 0; i < array.length(); i++) {
				accounts.add(new AccountInfo(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// 损坏的记录当作没有帐号
		}
		return accounts;
	}

	/**
	 * Replaces the whole stored array, so callers must pass the complete list.
	 */
	public void saveAccounts(ArrayList<AccountInfo> accounts) {
		JSONArray array = new JSONArray();
		try {
			for (AccountInfo each : accounts) {
				array.put(each.toJson());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		PrefsUtils.getPrefs(ACCOUNT_FILE).putString(KEY_ACCOUNTS, array.toString());
	}

	public AccountInfo getStoredAccount(String userId) {
		for (AccountInfo each : getStoredAccounts()) {
			// The first match wins. A null or unknown id matches nothing, and the method returns
			// null.
			if (each.userId.equals(userId)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * 上次登录并且没有注销的帐号
	 */
	public AccountInfo getCachedAccount() {
		// Returns null if the cached id's account has since been removed from the list.
		return getStoredAccount(PrefsUtils.getPrefs(ACCOUNT_FILE).getString(KEY_CACHED));
	}

	public boolean hasAccount() {
		return !getStoredAccounts().isEmpty();
	}

	/**
	 * 清除当前登录状态
	 */
	public static void clearLoginState() {
		// Drops only the in-memory user; the saved accounts and the cached id stay.
		getInstance().userInfo = null;
	}

	/**
	 * 缓存帐号改为手动登录: 下次登录不再自动登录, 登录界面填入该帐号
	 */
	public static void clearAccountInfo() {
		// The cached id is kept, so getCachedAccount still returns this account, now with
		// manualLogin "1".
		ArrayList<AccountInfo> accounts = getInstance().getStoredAccounts();
		String cached = PrefsUtils.getPrefs(ACCOUNT_FILE).getString(KEY_CACHED);
		for (AccountInfo each : accounts) {
			if (each.userId.equals(cached)) {
				each.manualLogin = "1";
				each.loginState = "0";
			}
		}
		getInstance().saveAccounts(accounts);
	}
}
