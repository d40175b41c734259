/*
 * Each endpoint is HOST followed by a script name, so changing HOST moves all of them together.
 */
package com.pelvobex.android.sdk.config;

/**
 * SDK服务器接口地址
 */
public class ApiConfig {
	/**
	 * Must end with a slash, because the script names are appended directly.
	 */
	public static final String HOST = "https://api-sdk.example/";
	public static final String gameUserLoginChanged = HOST + "login.php";
	public static final String gameUserRegister = HOST + "register.php";
	public static final String gameUserInfoReport = HOST + "report.php";
	public static final String LOGOUT_URL = HOST + "logout.php";
	public static final String LAUNCH_URL = HOST + "launch.php";
	public static final String PAY_URL = HOST + "pay.php";
	public static final String ADS_URL = HOST + "ads.php";
	public static final String MENU_URL = HOST + "menu.php";
}
