/*
 * Static helpers that move the SDK between its screens and report login and logout to the host
 * app. Launches go through startActivityWithParams, which puts the current orientation and a
 * caller flag on each intent, and the wrapper launchers first broadcast a pause so the floating
 * menu button stops showing. Login and logout update the account records in SdkConfig, show a
 * toast or floating window and close the menu. They then send a message either on the package-wide
 * message action or on the caller's flag itself, depending on whether the flag is flag_menu or
 * flag_manual_menu.
 */
package com.pelvobex.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.widget.Toast;

import com.pelvobex.android.sdk.activity.PelvoBexAcountCenterActivity;
import com.pelvobex.android.sdk.activity.PelvoBexGridMenuActivity;
import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexShowWebViewActivity;
import com.pelvobex.android.sdk.activity.PelvoBexVoucherActivity;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.net.HttpGetTask;
import com.pelvobex.android.sdk.model.AccountInfo;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.NetworkUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.widget.FloatWindow;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 控制菜单界面的跳转类
 */
public class PelvoBexNavigator {
	public static final String LOG_TAG = PelvoBexNavigator.class.getSimpleName();
	
    public static void sendStartMenuBroadcast(Context context) {
        // The action is the host package name plus a fixed suffix, so a receiver must register
        // that same package-prefixed string.
        context.sendBroadcast(new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_START_MENU_POSTFIX"));
    }
    
    /**
     * 界面按 APPAAME_SCREEN_ORIENTATION 设置方向: 1 竖屏, 其他横屏
     */
    public static void applyScreenOrientation(Activity activity) {
        // A missing extra falls back to landscape, so an intent started without
        // APPAAME_SCREEN_ORIENTATION always ends up landscape; only an explicit portrait value
        // gives portrait.
        activity.setRequestedOrientation(PelvoBex.SCREEN_ORIENTATION_PORTRAIT == activity.getIntent().getIntExtra("APPAAME_SCREEN_ORIENTATION", PelvoBex.SCREEN_ORIENTATION_LANDSCAPE)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 打开activity的跳转定义方法
     */
    public static void startActivityWithParams(Context context,
            Class<?> cls, String flag, HashMap<String, String> params) {
        Intent intent = new Intent(context, cls);
        // Every launched screen carries the orientation under the same key that
        // applyScreenOrientation reads, so the new activity can match the SDK's current setting.
        intent.putExtra("APPAAME_SCREEN_ORIENTATION", PelvoBex.getScreen_orientation());
        intent.putExtra("APPAAME_flag", flag);
        // Caller params are added only when CheckUtils.isNotEmpty accepts them, and after the
        // fixed extras, so a param with the same key as one of those replaces it.
        if (CheckUtils.isNotEmpty(params)) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> each : set) {
                intent.putExtra(each.getKey(), each.getValue());
            }
        }
        // flag_menu launches get FLAG_ACTIVITY_NEW_TASK, which Android requires when the context
        // is not an Activity; every other flag starts in the caller's task.
        if ("flag_menu".equals(flag)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 关闭悬浮菜单
     */
    public static void closeMenu(Context context, String flag) {
        // This action is joined with an underscore and spelled APPAAME. The start-menu, pause and
        // orientation actions use a dot and PELVOBEX, so receivers must register each exact string.
        Intent intent = new Intent(PelvoBex.getPackageName()
                        + "_APPAAME_ACTION_CLOSEACTIVITY_MENU");
        intent.putExtra("APPAAME_CLOSEFLAG", flag);
        context.sendBroadcast(intent);
        
		// The close broadcast above goes out every time; only clearing the service's running state
		// and the show broadcast depend on the menu being expanded.
		if (SdkConfig.getInstance().isMenuExpanded()) {// 只有展开再关闭才发停止广播
			// 停止展示悬浮小按钮，停止定时服务
			PelvoBexMenuService.setRunning(false);
			// 发送消息，停止悬浮菜单展示
			context.sendBroadcast(new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_MENU_SHOW_START_POSTFIX"));
		}
    }

    /**
     * 开启充值界面
     */
    public static void startVoucherActivity(Context context, String flag, String goodsid) {
        // 帐号中心页面按钮发送暂停小按钮展示的广播
        sendMenuPauseBroadcast(context);
        // 打开充值页面
        HashMap<String, String> params = new HashMap<String, String>();
        if (CheckUtils.isNotEmpty(goodsid)) {
            params.put("goodsid", goodsid);
        }
        // 表示后台发送一个广播
        params.put("APPAAME_BACKSENDMESSAGE", "1");
        startActivityWithParams(context, PelvoBexVoucherActivity.class, flag, params);
    }

    /**
     * 开启webview界面或者跳转到登录界面
     */
    public static void startWebViewOrLogin(Context context, String title, String url, String flag, String gt) {
        /*3是帐号中心独有的*/
        if ("3".equals(gt) && !SdkConfig.getInstance().isLoggedIn()) {
            // 帐号中心页面按钮发送暂停小按钮展示的广播
            sendMenuPauseBroadcast(context);
            // 打开登陆页面
            startActivityWithParams(context, PelvoBexLoginActivity.class, flag, null);
        } else {
            // 帐号中心页面按钮发送暂停小按钮展示的广播
            sendMenuPauseBroadcast(context);
            // 打开网页界面
            HashMap<String, String> params = new HashMap<String, String>();
            // Reached when gt is anything other than "3" or the user is logged in, e.g. gt "2"
            // while logged out still opens the page; title and url are passed as given.
            params.put("APPAAME_title", title);
            params.put("APPAAME_url", url);
            startActivityWithParams(context, PelvoBexShowWebViewActivity.class, flag, params);
        }
    }

    /**
     * 当前正在登陆或自动登录，则账号信息设置为数据库存储的账号信息
     * 
     * @param info
     */
    public static void copyStoredAccount(AccountInfo info) {
        // Looks up the stored record by userId; with no record, info keeps its current values.
        // Only login state, the change markers and the password are copied, never userName or
        // account.
        AccountInfo acc = SdkConfig.getInstance().getStoredAccount(info.userId);
        if (CheckUtils.isNotNull(acc)) {
            info.loginState = acc.loginState;
            info.userChanged = acc.userChanged;
            info.passwordChanged = acc.passwordChanged;
            info.password = acc.password;
        }
    }

    /**
     * 登陆成功或者切换账号，则根据数据库的数据更新当前token的状态
     * 
     * @param info
     * @param newusername
     * @param newuserpass
     */
    public static void updateAccountState(AccountInfo info, String newusername, String newuserpass) {
        // Compares the new credentials with the stored record for the same userId; with no stored
        // record, info is left untouched.
        AccountInfo acc = SdkConfig.getInstance().getStoredAccount(info.userId);
        if (CheckUtils.isNotNull(acc)) {
            String oldusername = acc.userName;
            String oldpass = acc.password;
            // 用户名不同是新值
            if (!newusername.equalsIgnoreCase(oldusername)) {
                info.userChanged = "1";
            } else {
                info.userChanged = acc.userChanged;
            }
            // 存储的密码与新密码不同时，标记密码已变更并清空密码
            if (CheckUtils.isNotEmpty(oldpass)
                    && !newuserpass.equals(oldpass)) {
                info.passwordChanged = "1";
                info.password = "";
            } else {
                info.passwordChanged = acc.passwordChanged;
                info.password = acc.password;
            }
            // 是否是同一个账号的判断，如果存储了密码还需要判断密码值相同
            if (newusername.equalsIgnoreCase(oldusername)
                    && (!CheckUtils.isNotEmpty(oldpass)
                            || newuserpass.equals(oldpass))) {
                info.loginState = acc.loginState;
            } else {
                info.loginState = "0";
            }
        }

    }

    /**
     * 发送方向改变的广播
     */
    public static void sendOrientationChangeBroadcast(Context context) {
        context.sendBroadcast(new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_SCREENORIENTATION_CHANGE"));
    }
    
	/**
	 * 判断当前的登陆状态，跳到不同界面
	 */
	public static void startAccountOrLogin(Context context, String flag) {
		// 发送暂停小按钮展示的广播
		sendMenuPauseBroadcast(context);
		if (SdkConfig.getInstance().isLoggedIn()) {
			// 已登陆，打开账号中心
			startActivityWithParams(context, PelvoBexAcountCenterActivity.class, flag, null);
		} else {
			// 未登陆，打开登陆界面
			startActivityWithParams(context, PelvoBexLoginActivity.class, flag, null);
		}
	}

    /**
     * 如果没有登录则提示请先登录，如果已登录则注销并提示注销成功，两种情况都会关闭悬浮菜单
     * 
     * @param context
     * @param flag
     */
    public static void showLogoutHint(Context context, String flag, String pkg) {
        // Logged out: show a hint toast, close the menu and send message code 38. Logged in: hand
        // off to logoutAndNotify, which sends code 6 instead.
        if (!SdkConfig.getInstance().isLoggedIn()) {
            int resId = CheckUtils.getResourceId(context, pkg,
                    "pelvobex_hint_please_login");
            try {
				// The toast is made with empty text and filled in afterwards; any exception while
				// building or showing it is printed and swallowed, so the menu is still closed
				// below.
				Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
				if (CheckUtils.isNotNull(toast)) {
					toast.setText(context.getText(resId));
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            closeMenu(context, flag);
            // Menu-originated flags are reported on the package-wide message action; any other
            // flag is itself used as the action for the message.
            if ("flag_menu".equals(flag)
                    || "flag_manual_menu".equals(flag)) {
                AppContext.sendMessage(
                        PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"),
                        38, context);
            } else {
                AppContext.sendMessage(flag, 38, context);
            }
        } else {
            // 直接logout退出登陆
        	// 如果logout成功，则删除token和帐号以及会话id
            logoutAndNotify(context, flag, AppContext.getString(
                    CheckUtils.getResourceId(context, pkg,
                            "pelvobex_hint_logout_success")));
        }
    }
    /**
     *  发送暂停菜单小按钮展示的广播
     */
    public static void sendMenuPauseBroadcast(Context context) {
        context.sendBroadcast(new Intent(PelvoBex.getPackageName()
                + ".PELVOBEX_ACTION_MENU_PAUSE_START_POSTFIX"));
    }

    /**
     * 开启服务 <br/>
     * 启动悬浮按钮最小化菜单
     * 
     * @param context
     * @param packageName
     *            服务路径包名
     */
    public static void startMenuService(Context context, String packageName) {
        Log.e(LOG_TAG, "startService............");
        Intent service = new Intent();
        service.setClass(context, PelvoBexMenuService.class);
        // The service receives the package name given by the caller, not PelvoBex.getPackageName().
        service.putExtra("APPAAME_PACKAGENAME", packageName);
        // If the service is already running, Android delivers this intent to the existing instance
        // instead of creating another.
        context.startService(service);
    }
    
    /**
     * 关闭服务 </br>
     * 关闭悬浮按钮最小化菜单
     * 
     * @param context
     */
    public static void stopMenuService(Context context) {
        Log.e(LOG_TAG, "stopService............");
        Intent service = new Intent();
        service.setClass(context, PelvoBexMenuService.class);
        context.stopService(service);
    }

    /**
     * 跳转到菜单模块列表Activity
     */
    public static void startGridMenuActivity(Context context, String flag) {
        // 帐号中心页面按钮发送暂停小按钮展示的广播
        sendMenuPauseBroadcast(context);
        startActivityWithParams(context, PelvoBexGridMenuActivity.class, flag, null);
    }
    
    /**
     * 通知接口注销，并删除缓存的用户信息
     */
    public static void notifyLoggedOut(Context context, String flag, String text) {
    	// Public entry to the private logout sequence, letting the caller choose the toast text
    	// instead of the built-in success string.
    	logoutAndNotify(context, flag, text);
    }
    
    /**登出并通知注册的用户主Activity执行相应的动作
     * @param context
     * @param flag
     * @param text
     */
    private static void logoutAndNotify(Context context, String flag, String text){
    	// 1.通知服务端准备注销
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The server request is only made when a network is available, and nothing below waits
            // on its result, so the local logout completes offline too.
            new HttpGetTask(ApiConfig.LOGOUT_URL, 
            		ParamBuilder.buildParams("1"), 
            		ParamBuilder.buildCommonParams(), 
            		new LogoutCallback());
        }
        // 2.删除本地数据
        SdkConfig.clearLoginState();
        // Local login state and account info are cleared before the toast, the menu close and the
        // code-6 message, so every later step runs against a logged-out SDK.
        SdkConfig.clearAccountInfo();
	    try {
	    	// 3.提示信息
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			if (CheckUtils.isNotNull(toast)) {
				toast.setText(text);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // 4.关闭各种界面
        closeMenu(context, flag);
        // 5.通知上层下达注销指令调用到注销方法。
        if ("flag_menu".equals(flag)
                || "flag_manual_menu".equals(flag)) {
            // Same routing as in showLogoutHint, but with code 6 for a finished logout instead of
            // the code-38 hint.
            AppContext.sendMessage(
                    PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"),
                    6,
                    context);
        } else {
            AppContext.sendMessage(flag, 6, context);
        }
    }

    /**
     * 登录或注册成功: 保存帐号, 显示欢迎弹框, 返回35并关闭菜单
     */
    public static void loginSucceeded(Context context, String flag, JSONObject json, String account, String password) {
        // optString returns an empty string for a missing key, so a reply without uid or username
        // still builds an account, with empty fields.
        AccountInfo info = new AccountInfo();
        info.userId = json.optString("uid");
        info.userName = json.optString("username");
        info.account = account;
        // Order matters: stored fields are copied, then compared with the new password, and only
        // then overwritten, so passwordChanged ends as "0" and password as the one just used,
        // while userChanged and loginState keep what updateAccountState decided.
        copyStoredAccount(info);
        updateAccountState(info, info.userName, password);
        info.password = password;
        info.passwordChanged = "0";
        SdkConfig.getInstance().login(info);
        FloatWindow.show(context, AppContext.getString(AppContext.getStringId("pelvobex_hint_welcome_back")) + info.userName);
        closeMenu(context, flag);
        // 从菜单切换帐号后登录成功, 通知游戏重新启动(36)
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            AppContext.sendMessage(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 36, context);
        } else {
            AppContext.sendProcessResult(flag, 35, 17, context);
        }
    }
}
