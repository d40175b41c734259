/*
 * Singleton entry point that stores app settings in SdkConfig and AppContext, then drives login,
 * logout, payment, menu, ad, update and player-report flows. Each public flow builds an action
 * string from the stored package name, registers a broadcast receiver for it with the caller's
 * OnProcessListener, then opens an activity, dialog or HTTP task whose result comes back as a
 * broadcast on that action. Receivers live in the static receivers map, one per action, and
 * unregisterAll clears them together with messageCallbacks. init must run first, because it sets
 * the context and the package name that every action string and receiver registration uses. The
 * version response leads to handleVersionUpdate and ensureInitialized, which requests the menu
 * once per init.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexRegisterActivity;
import com.pelvobex.android.sdk.activity.PelvoBexWindowAdsActivity;
import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.net.HttpGetTask;
import com.pelvobex.android.sdk.net.HttpPostTask;
import com.pelvobex.android.sdk.net.UpdateChecker;
import com.pelvobex.android.sdk.model.AccountInfo;
import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.model.VersionInfo;
import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.util.ActionDispatcher;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.CipherUtils;
import com.pelvobex.android.sdk.util.ConfigUtils;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.Md5Util;
import com.pelvobex.android.sdk.util.NetworkUtils;
import com.pelvobex.android.sdk.util.ParamBuilder;
import com.pelvobex.android.sdk.util.PrefsUtils;
import com.pelvobex.android.sdk.util.StorageUtils;
import com.pelvobex.android.sdk.util.StringDecoder;
import com.pelvobex.android.sdk.util.StringEncoder;
import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.receiver.PelvoBexProcessReceiver;
import com.pelvobex.android.sdk.receiver.PelvoBexProcessReceiverForAutoUnRegister;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.widget.FloatingMenuButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * PELVOBEX SDK的入口类
 *
 */
@SuppressWarnings("rawtypes")
public class PelvoBex {
	/**
	 * Log tag used with both Log and Logger in this class.
	 */
	public static final String TAG = PelvoBex.class.getSimpleName();
    public static final String KEY_GOODS_ID			= "goodsid";
	/**
	 * Intent extra name under which showWindowAds passes the ad id to PelvoBexWindowAdsActivity.
	 */
	public static final String KEY_ADSID = "ads_id";

	/**
	 * Corner codes accepted by setLogoButtonInitDuckPosition and stored in SdkConfig unchanged.
	 */
	public static final int DUCKPOSITION_LEFTTOP = 1;
	public static final int DUCKPOSITION_LEFTBOTTOM = 2;
	public static final int DUCKPOSITION_RIGHTTOP = 3;
	public static final int DUCKPOSITION_RIGHTBOTTOM = 4;
	
	public static final String KEY_ORDER_CODE = "ordercode";
	/**
	 * getScreen_orientation returns one of these two values, and showWindowAds forwards it as the
	 * APPAAME_SCREEN_ORIENTATION extra.
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE =0x00;
	public static final int SCREEN_ORIENTATION_PORTRAIT =0x01;
	
	/**
	 * 菜单项名称
	 */
	public static final String MENUITEM_NAME = "MENUITEM_NAME";
	
	/**
	 * 接收广播的receiver集合
	 */
	private static HashMap receivers=new HashMap();
	
	/**
	 * 回调
	 */
	static ArrayList<OnProcessListener> messageCallbacks = new ArrayList<OnProcessListener>();
	
	public static final String FORMAT_TIME_STAMP = "yyyyMMddHHmmssSSS";

	/**
	 * Both flags must be true before reportUserInfo sends anything; refreshPlayerInfo and
	 * refreshServerInfo set them back to false.
	 */
	boolean playerInfoSet=false;
	boolean serverInfoSet=false;

	/**
	 * 更新检查器
	 */
	UpdateChecker updateChecker = new UpdateChecker(AppContext.getContext(),new UpdateCheckCallback(this));

	public static final String TPYE = "key_type";
	
	/**
	 * Bundle key for the text that sendErrorBroadcast sends on the version-update action.
	 */
	public static final String ERROR_MESSAGE = "key_error_message";
	
	/**
	 * updateListener and updateContext come only from setUpdateVersionCallBack; while either is
	 * null, every update notification in this class is skipped.
	 */
	OnProcessListener updateListener;
	
	Context updateContext;

	//单例
	private static PelvoBex instance = null;
	
	/**
	 * 消息回调接口
	 */
	private OnProcessListener messageListener;
	
	
	
	
	/**
	 * 隐藏切换账号按钮
	 */
	public void hideSwitchAccount() {
	    SdkConfig.getInstance().hideSwitchAccount();
	}
	
	

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PelvoBex getInstance() {
		if (instance == null) {
			instance = new PelvoBex();
		}
		return instance;
	}

	/**
	 * 开发者初始化调用.
	 * @param pelvoBexInfo 应用信息
	 */
	public void init(final PelvoBexInfo pelvoBexInfo) {
		//#1 保存上下文
		AppContext.setContext(pelvoBexInfo.getCtx().getApplicationContext());

		//#2 重置初始化标志
	    SdkConfig.getInstance().setInitFlag(false);
		
		//#3 设置包名
		final String packageName = pelvoBexInfo.getCtx().getApplicationContext().getPackageName();
		Log.i(TAG, "当前包名: "+packageName);
		// Every action string below is built from this value through getPackageName, so calls made
		// before init use whatever package name SdkConfig already held.
		SdkConfig.getInstance().setPackageName(packageName);
		
		//#4 设置APPID
		SdkConfig.getInstance().setAppId(pelvoBexInfo.getAppId());
		
		//#5 设置APPKEY
		SdkConfig.getInstance().setAppKey(pelvoBexInfo.getAppKey());
		
		//#6 设置渠道ID
		SdkConfig.getInstance().setChannelId(ConfigUtils.getChannelId(AppContext.getContext(), getPackageName()));
		
		//#7 注册广播接收器
		unregisterAll();
		// unregisterAll runs just before this, so a repeated init leaves exactly one message
		// receiver and drops any listeners added with setMessageCallBack earlier.
		messageListener = new ProcessFinishDispatcher(this);
		registerReceiver2(getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), messageListener);
		
		//#8 启动菜单服务
		PelvoBexNavigator.startMenuService(pelvoBexInfo.getCtx(),packageName);
		
		//更新启动记录
		updateLaunchRecord();
		
		//#9 从服务器获取版本信息
		if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
		    // Marks the menu as updating; notifyMenuUpdateComplete sets the flag back to false
		    // once the menu request finishes.
		    SdkConfig.getInstance().setMenuUpdating(true);
		    Logger.debug(TAG, "正在更新菜单...设置为true");
		    // VersionCheckCallback holds this instance so the response can reach
		    // handleVersionUpdate and the update listener.
		    new HttpGetTask("https://api-sdk.example/version.php",ParamBuilder.buildVersionParams(),ParamBuilder.buildCommonParams(),new VersionCheckCallback(this));
		} else {
			// Without network the error reaches the game only if setUpdateVersionCallBack was
			// called before init; otherwise sendErrorBroadcast does nothing.
			this.sendErrorBroadcast(AppContext.getString(AppContext.getStringId("pelvobex_hint_has_not_network")));
		}
		
	}

	/**
	 * 返回当前登录用户信息
	 * @return 未登录时返回null
	 */
	public PelvoBexUserInfo getUserInfo() {
		// Returns null instead of a stale cached user when SdkConfig reports no login.
		return isLogined() ? SdkConfig.getInstance().getUserInfo() : null;
	}
	
	public boolean isLogined() {
	    return SdkConfig.getInstance().isLoggedIn();
	}
	
	/**
	 * 显示登录面板
	 * @param ctx activity上下文
	 * @param onProcessListener 登录回调
	 */
	public void login(final Context ctx, final OnProcessListener onProcessListener) {
		// For package "a.b" the action is "a.b_APPAAME_ACTION_LOGIN"; registering again replaces
		// the previous login listener on that action.
		final String action = getPackageName().concat("_APPAAME_ACTION_LOGIN");
		registerReceiver2(action,onProcessListener);
		PelvoBexNavigator.sendMenuPauseBroadcast(ctx);
		
		// Already logged in: the result is sent at once on the login action and the menu closes,
		// without showing any screen.
		if (getInstance().isLogined()) {
			AppContext.sendProcessResult(action, 35, 17, ctx);
        	PelvoBexNavigator.closeMenu(ctx, action);
		} else {
		    //#1 当前缓存中的帐号
	        final AccountInfo accountInfo = SdkConfig.getInstance().getCachedAccount();
	        
	        //#2 存在缓存帐号
	        if (CheckUtils.isNotNull(accountInfo)) {
	            //#3 不需要自动登录
	            if ("1".equals(accountInfo.manualLogin)) {
	                // Cached account marked for manual login: open the login screen prefilled with
	                // its account and password instead of logging in automatically.
	                final HashMap loginExtra=new HashMap();
	                loginExtra.put("APPAAME_BACKSENDMESSAGE", "1");
	                loginExtra.put("APPAAME_INIT_ACCOUNT", accountInfo.account);
	                loginExtra.put("APPAAME_INIT_PASSWORD", accountInfo.password);
	                PelvoBexNavigator.startActivityWithParams(ctx, PelvoBexLoginActivity.class, action, loginExtra);
	            } else {
	                if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
	                    // Automatic login: code 114 goes to the update checker before the request
	                    // is built.
	                    ActionDispatcher.dispatch(updateChecker,114, ctx);
	                    final ArrayList params = new ArrayList();
                        // Both values pass through CipherUtils.encrypt; the password field is the
                        // lowercased MD5 of the cached user name.
                        params.add(new BasicNameValuePair("v","4"));
                        params.add(new BasicNameValuePair("account",CipherUtils.encrypt(accountInfo.userName)));
                        params.add(new BasicNameValuePair("password",CipherUtils.encrypt(Md5Util.md5(accountInfo.userName).toLowerCase())));
                        // LoginCallback gets the context and action so it can report the result on
                        // the same receiver registered above.
                        new HttpPostTask(
                                ApiConfig.gameUserLoginChanged,
                                params,
                                ParamBuilder.buildCommonParams(),
                                new LoginCallback(this,ctx,action)
                        );

	                } else {
	                    // Offline automatic login shows a toast and then reports result 3 on the
	                    // login action through openMenuAction.
	                    AppContext.showToast(AppContext.getStringId("pelvobex_hint_has_not_network"));
	                    PelvoBex.openMenuAction(ctx, action);
	                }
	            }
	        } else {
	            // No cached account: the choice between the login and register screens is made in
	            // enterLoginOrRegister.
	            PelvoBex.enterLoginOrRegister(ctx, action);
	        }
	        
		}
		
	}

	/**
	 * 注销当前用户
	 * @param ctx activity上下文
	 * @param onProcessListener 注销监听器
	 */
	public void logout(final Context ctx, final OnProcessListener onProcessListener) {
		final String action = getPackageName().concat("_APPAAME_ACTION_LOGOUT");
		registerReceiver2(action, onProcessListener);
		// The logout result reaches the listener only through the action registered above, after
		// the user answers the hint.
		PelvoBexNavigator.showLogoutHint(ctx, action, getPackageName());
	}
	
	/**
	 * PelvoBex SDK版本号
	 */
	public String getVersion() {
		return "1.7.0.1";
	}

	/**
	 * 支付中心
	 */
	public void enterPaymentCenter(final Context ctx, final String paramJSONArrayString, final OnProcessListener onProcessListener) {
	    //#1 回调
	    String action = getPackageName().concat("_APPAAME_ACTION_VOUCHERCENTER");
	    // enterVoucherCenter uses this same action, so opening either screen replaces the listener
	    // registered by the other.
	    registerReceiver2(action, onProcessListener);
	    
	    //#2发送带参数给voucher(支付中心)
	    PelvoBexNavigator.startVoucherActivity(ctx, action, paramJSONArrayString);
	}
	
	/**
	 * 优惠券平台
	 */
	public void enterVoucherCenter(final Context ctx, final OnProcessListener onProcessListener) {
        //#1 回调
        String action = getPackageName().concat("_APPAAME_ACTION_VOUCHERCENTER");
        // An empty parameter string tells the voucher activity there is no payment data.
        registerReceiver2(action, onProcessListener);
        
        //#2不带参数
        PelvoBexNavigator.startVoucherActivity(ctx, action, "");
        
    }
	
	/**
	 * 回收APPFAME SDK, 退出游戏时请调用该方法，将会保存Logo按钮位置等配置信息
	 * @param ctx
	 */
	public void finish(final Context ctx) {
		// The button position is saved only while the menu service runs, and before it is stopped
		// on the next line.
		if(PelvoBexMenuService.isRunning()){
			PrefsUtils.getPrefs("pelvobex_pfrfile_user_config").putInt("PELVOBEX_KEY_LASTDUCHPOSITION", FloatingMenuButton.getPosition());
		}
		PelvoBexNavigator.stopMenuService(ctx);
		SdkConfig.getInstance().setLogoButtonShown(false);
		// After reset and unregisterAll nothing stays registered, so init must be called again
		// before any other method.
		SdkConfig.getInstance().reset();
		unregisterAll();
	}
	
	/**
	 * 设置支付扩展数据
	 */
	public void setPayExpandData(String expandData) {
	    SdkConfig.getInstance().setPayExpandData(expandData);
	}

	/**
	 * 设置debug模式
	 */
	public void setDebugMode(boolean debugMode){
	    SdkConfig.getInstance().setDebugMode(debugMode);
    }
	
	/**
	 * 设置是否输出SDK执行日志, false 关闭日志
	 */
	public void setShowLog(boolean showLog){
	    SdkConfig.getInstance().setShowLog(showLog);
    }
	
	/**
	 * 显示浮动菜单按钮
	 * @param ctx 上下文
	 */
	public void showLogoButton(Context ctx){
	    SdkConfig.getInstance().setLogoButtonShown(true);
	    // The flag is set before the broadcast so the menu sees the new state when it reacts.
	    PelvoBexNavigator.sendStartMenuBroadcast(ctx);
	}
	
	/**
     * 隐藏浮动菜单按钮
     * @param ctx 上下文
     */
	public void hiddenLogoButton(Context ctx){
	    SdkConfig.getInstance().setLogoButtonShown(false);
	    PelvoBexNavigator.sendMenuPauseBroadcast(ctx);
	}
	
	/**
	 * 显示菜单
	 * @param ctx 上下文
	 */
	public void showMenu(Context ctx){
		// The flag value tells the grid menu it was opened by the game rather than from the
		// floating button.
		PelvoBexNavigator.startGridMenuActivity(ctx, "flag_manual_menu");
	}
	
	/**
     * 显示窗口广告
     * @param adsId
     * @param ctx
     */
	public void showWindowAds(String adsId,Context ctx){
		// Without network no activity starts; only a toast is shown.
		if(NetworkUtils.isNetworkAvailable(ctx)){
			int orientation=getScreen_orientation();
			Intent intent=new Intent(ctx,PelvoBexWindowAdsActivity.class);
			intent.putExtra("APPAAME_SCREEN_ORIENTATION", orientation);
			intent.putExtra(KEY_ADSID, adsId);
			ctx.startActivity(intent);
			}
		else{
				AppContext.showToast(AppContext.getStringId("pelvobex_hint_has_not_network"));
			}
	}

	
	
	/**
	 * 设置玩家信息.玩家信息和服务器信息都设置后, 将信息上报
	 * @param playerId 玩家id
	 * @param playerName 玩家用户名
	 */
	public void setPlayerInfo( String playerId,
			final String playerName) {
	    SdkConfig.getInstance().setPlayerId(playerId);
	    SdkConfig.getInstance().setPlayerName(playerName);
	    playerInfoSet=true;
	    // Reports only if setServerInfo has also run since the last reset; the call order of the
	    // two setters does not matter.
	    reportUserInfo();
	}

	/**
	 * 设置服务器信息.玩家信息和服务器信息都设置后, 将信息上报
	 * @param serverId 服务器id
	 * @param serverName 服务器名称
	 */
	public void setServerInfo( String serverId, String serverName) {
	    SdkConfig.getInstance().setServerId(serverId);
	    SdkConfig.getInstance().setServerName(serverName);
	    serverInfoSet=true;
	    reportUserInfo();
	}
	
	private void reportUserInfo(){
		// Example: setPlayerInfo then setServerInfo sends one report on the second call; every
		// later setter call reports again until the refresh methods clear the flags. Null config
		// values are sent as empty strings.
		if(serverInfoSet&&playerInfoSet){
			final String gameID=SdkConfig.getInstance().getGameId()==null?"":SdkConfig.getInstance().getGameId();
			final String serverID=SdkConfig.getInstance().getServerId()==null?"":SdkConfig.getInstance().getServerId();
			final String playerID=SdkConfig.getInstance().getPlayerId()==null?"":SdkConfig.getInstance().getPlayerId();
			final String playerName=SdkConfig.getInstance().getPlayerName()==null?"":SdkConfig.getInstance().getPlayerName();
			new HttpGetTask(ApiConfig.gameUserInfoReport, ParamBuilder.buildPlayerInfoParams(gameID, serverID, playerID, playerName), ParamBuilder.buildCommonParams(), new UserInfoCallback(this));
		}
	}
	
	 /**
	 * 注册广播接收器,通过广播告诉任务完成度
	 *
     * @param onProcessListener 					回调监听器
     * @param ctx                               注册接收器的上下文
	 */
	private static void registerUpdateReceiver(final OnProcessListener onProcessListener, final Context ctx) {
		// This receiver uses the caller's context and is not stored in receivers, so unregisterAll
		// does not remove it.
		final String action=getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX");
		PelvoBexProcessReceiverForAutoUnRegister receiver=new PelvoBexProcessReceiverForAutoUnRegister(action, onProcessListener, ctx);
	    IntentFilter filter=new IntentFilter();
	    filter.addAction(action);
	    ctx.registerReceiver(receiver, filter);
	}
	
	/**
	 * Registers a new update receiver on each call, then sends the message in a bundle under
	 * ERROR_MESSAGE.
	 */
	final void sendErrorBroadcast(final String postMessage) {
        if (CheckUtils.isNotNull(updateListener) && CheckUtils.isNotNull(updateContext)) {
    		//#1 注册接收器
            registerUpdateReceiver(updateListener,updateContext);
    	    //#2 回调
    		Bundle bundle = new Bundle();
    		bundle.putString(ERROR_MESSAGE, postMessage);
    		// Same action string that registerUpdateReceiver listens for, built from the same
    		// SdkConfig package name.
    		final String extra=SdkConfig.getInstance().getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX");
    		AppContext.sendProcessExtras(extra, updateContext, bundle);
        }
	}
	
	/**
	 * 通知菜单屏幕方向已变化
	 */
	public void notifyMenuScreenOrientationChange(final Context ctx) {
		// Broadcast only; the menu adjusts its own layout.
		PelvoBexNavigator.sendOrientationChangeBroadcast(ctx);
	}

	/**
	 * 设置菜单初次显示位置
	 * <br> DUCKPOSITION_LEFTTOP=1; 左上;
	 * <br> DUCKPOSITION_LEFTBOTTOM=2; 左下
	 * <br> DUCKPOSITION_RIGHTTOP=3; 右上
	 * <br> DUCKPOSITION_RIGHTBOTTOM=4; 右下
	 */
	public void setLogoButtonInitDuckPosition(final int duckPosition) {
	    SdkConfig.getInstance().setInitDuckPosition(duckPosition);
	}
	
	/**
	 * 屏幕方向设置
	 * <br>SCREEN_ORIENTATION_LANDSCAPE: 横屏
	 * <br>SCREEN_ORIENTATION_PORTRAIT : 竖屏
	 */
	public void setScreenOrientation(int orientation) {
	    SdkConfig.getInstance().setScreenOrientation(orientation);
	}
	
	/**
     * 屏幕方向获取
     * <br>SCREEN_ORIENTATION_LANDSCAPE: 横屏
     * <br>SCREEN_ORIENTATION_PORTRAIT : 竖屏
     */
	public static int getScreen_orientation() {
		// Any stored value other than 1 gives landscape, e.g. 0 or 5 both return
		// SCREEN_ORIENTATION_LANDSCAPE.
		if (1 == SdkConfig.getInstance().getScreenOrientation()) {
			return SCREEN_ORIENTATION_PORTRAIT;
		}

		return SCREEN_ORIENTATION_LANDSCAPE;
	}
	
	/**
     * 设置版本更新回调<br/>
     * @param onProcessListener 包含返回信息
     * @param ctx 游戏当前上下文
     */
	public void setUpdateVersionCallBack(final OnProcessListener onProcessListener, final Context ctx){
	    // Kept for later use by the update and error notifications; init's no-network error uses
	    // these, so set them before init.
	    this.updateListener = onProcessListener;
	    this.updateContext = ctx;
	}
	
	/**
	 * 设置消息监听<br>
	 * 
	 * @param callback 回调接口
	 */
	public void setMessageCallBack(final OnProcessListener callback) {
	    // The list is created if null, so the add below never runs on a missing list.
	    if (messageCallbacks == null) {
            messageCallbacks = new ArrayList();
        }

        // Null callbacks are ignored and a callback already present is not added twice.
        if (CheckUtils.isNotNull(callback) && !messageCallbacks.contains(callback)) {
            messageCallbacks.add(callback);
        }
	}
	
	/**
	 * 移除消息监听<br>
	 * 
	 * @param callback 回调接口
	 */
	public void removeMessageCallBack(final OnProcessListener callback) {
	    //#1移除
	    if (messageCallbacks == null) {
	        messageCallbacks = new ArrayList();
	    }
        
        // Removing a callback that was never added does nothing.
        if (CheckUtils.isNotNull(callback) && messageCallbacks.contains(callback)) {
            messageCallbacks.remove(callback);
        }
        
	}
	
	//反注册
	private static void unregisterAll() {
	    //#1 messageCallbacks
	    if (CheckUtils.isNotEmpty(messageCallbacks)) {
	        // Also clears callbacks added through setMessageCallBack, which is why init discards
	        // any that were set before it.
	        messageCallbacks.clear();
	    }
	    
	    //#2 receivers
	    if (CheckUtils.isNotEmpty(receivers)) {
	        // Each stored receiver is unregistered from the application context it was registered
	        // on, then the map is emptied in one step.
	        final Iterator iterator = receivers.entrySet().iterator();
	        while (iterator.hasNext()) {
	            final Map.Entry entry = (Entry) iterator.next();
	            PelvoBexProcessReceiver receiver = (PelvoBexProcessReceiver) entry.getValue();
	            if (null != receiver) {
	                AppContext.getContext().unregisterReceiver(receiver);
	            }
	        }
	        receivers.clear();
	    }
	    
	}
	
	/**
	 * 注册广播接收器,通过广播告诉任务完成度
	 *
     * @param action                         广播
     * @param onProcessListener         回调监听器
	 */
	private static void registerReceiver2(final String action, final OnProcessListener onProcessListener) {
		// One receiver per action: the old one is unregistered first, and the put below overwrites
		// its map entry.
		if(receivers.containsKey(action)){
		    //#0 新的回调替换旧的
		    AppContext.getContext().unregisterReceiver((PelvoBexProcessReceiver) receivers.get(action));
		}
    	    //#1 创建注册接收器
		    PelvoBexProcessReceiver receiver = new PelvoBexProcessReceiver(action, onProcessListener);
    	    IntentFilter filter = new IntentFilter();
    	    filter.addAction(action);
    	    // Registered on the application context, the same context unregisterAll uses to remove
    	    // it.
    	    AppContext.getContext().registerReceiver(receiver, filter);
    	    receivers.put(action, receiver);
	}
	
	/**
	 * Reports result code 3 on the action, then closes the menu tied to it.
	 */
	static void openMenuAction(Context ctx, final String action) {
		// 发送处理结果广播
        AppContext.sendProcessBroadcast(action, 3, ctx);
        // 关闭菜单
        PelvoBexNavigator.closeMenu(ctx, action);
	}
	
	/**
     * enterLoginOrRegister
     */
    static void enterLoginOrRegister(final Context ctx, final String action) {
        // A stored account leads to the login screen, otherwise the register screen; both get
        // APPAAME_BACKSENDMESSAGE set to "1".
        if (SdkConfig.getInstance().hasAccount()) {
            final HashMap logExtra=new HashMap();
            logExtra.put("APPAAME_BACKSENDMESSAGE", "1");
            PelvoBexNavigator.startActivityWithParams(ctx, PelvoBexLoginActivity.class, action, logExtra);
        } else {
            final HashMap regExtra=new HashMap();
            regExtra.put("APPAAME_BACKSENDMESSAGE","1");
            PelvoBexNavigator.startActivityWithParams(ctx, PelvoBexRegisterActivity.class, action, regExtra);
        }
    }
    
    /**
     * Returns the package name stored by init.
     */
    public static String getPackageName() {
        return SdkConfig.getInstance().getPackageName();
    }
    
	/**
	 * 更新启动记录
	 */
	private static void updateLaunchRecord() {
		// Online: a stored offline record is decoded, uploaded and cleared, then an upload with an
		// empty string runs every time.
		if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
			final String uploadLaunchInfo=PrefsUtils.getPrefs("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO");
			if(CheckUtils.isNotEmpty(uploadLaunchInfo)){
				ConfigUtils.uploadLaunchInfo(StringDecoder.decode(uploadLaunchInfo));
				PrefsUtils.getPrefs("pelvobex_pfrfile_project_config").putString("PELVOBEX_KEY_LANUCH_INFO", "");
			}
							
			ConfigUtils.uploadLaunchInfo("");
		} 
		//从文件读取启动记录，格式如 yyyy-MM-dd,次数
		else {
			// Offline: the record holds "date,count" entries joined by "|"; today's count is
			// incremented and the record written back.
			final String record = PrefsUtils.getPrefs("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO");
			final String[] launchInfos = record.split("\\|");
			final HashMap launchMap = new HashMap(); // 启动记录容器
			String dateStr = null; // 日期
			if(CheckUtils.isNotNull(launchInfos)&&launchInfos.length>0){
				for(int i=0;i<launchInfos.length;i++){
					String[] dt = launchInfos[i].split(",");
					if(CheckUtils.isNotNull(dt)&&dt.length==2){
						// Entries that do not split into exactly two parts are skipped.
						launchMap.put(dt[0], Integer.parseInt(dt[1]));
					}
				}
			}

			//更新记录
			dateStr = CheckUtils.formatNow("yyyy-MM-dd");
			// Example: stored "D1,2" with today D1 becomes "D1,3"; with today D2 it holds D1,2 and
			// D2,1 in HashMap order.
			if (launchMap.containsKey(dateStr)) {
				int times = (Integer) launchMap.get(dateStr);
				launchMap.put(dateStr, times + 1);
			} else {
				launchMap.put(dateStr, 1);
			}

			//写入文件
			final StringBuffer buffer = new StringBuffer();
			if(CheckUtils.isNotEmpty(launchMap)){
				Set set = launchMap.entrySet();
				for(Iterator it = set.iterator(); it.hasNext();) {
					Map.Entry lm = (Entry) it.next();
					buffer.append(lm.getKey()).append(",").append(lm.getValue());
					buffer.append("|");
				}	
			}
			String bufferStr = buffer.toString();
			// Removes the separator added after the last entry.
			if(bufferStr.endsWith("|")){
				bufferStr = bufferStr.substring(0,bufferStr.lastIndexOf("|"));
			}

			PrefsUtils.getPrefs("pelvobex_pfrfile_project_config").putString("PELVOBEX_KEY_LANUCH_INFO", bufferStr);
		}
		
	}
	
	/**
	 * Result code 34 on the version-update action marks a failed or unknown update.
	 */
	final void notifyUpdateFailed() {
	    if (CheckUtils.isNotNull(updateListener) && CheckUtils.isNotNull(updateContext)) {
    		//#1 注册接收器
            registerUpdateReceiver(updateListener,updateContext);
    	    //#2 回调
    	    final String extra = SdkConfig.getInstance().getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX");
    	    AppContext.sendProcessBroadcast(extra, 
    	            34, updateContext);
	    }
	}

	/**
	 * 菜单更新完成, 发送广播
	 */
	static void notifyMenuUpdateComplete() {
		SdkConfig.getInstance().setMenuUpdating(false);
		Logger.debug(TAG, "正在更新菜单...设置为false");
		// The menu listens for this action to reload once the menu request has finished.
		Intent intent = new Intent(getPackageName().concat("_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU"));
		AppContext.getContext().sendBroadcast(intent);
	}

	/**
	 * 根据版本更新类型弹出提示
	 */
	void handleVersionUpdate(final VersionInfo versionInfo, final Context ctx) {
		// updateType "0" only shows a hint, "1" offers confirm or cancel, "2" forces the update,
		// and any other value reports failure with code 34.
		if ("0".equals(versionInfo.updateType)) {
			AppContext.showHintDialog(ctx, versionInfo.title, versionInfo.message);
		} else if ("1".equals(versionInfo.updateType)) {
			if (CheckUtils.isNotNull(updateListener) && CheckUtils.isNotNull(updateContext)) {
				registerUpdateReceiver(updateListener, updateContext);
			}
			AppContext.showChoiceDialog(ctx, versionInfo.title, versionInfo.message,
					AppContext.getStringId("pelvobex_btn_confirm"), new UpdateConfirmListener(this, versionInfo, ctx),
					AppContext.getStringId("pelvobex_btn_cancel"), new UpdateCancelListener(this, ctx));
		} else if ("2".equals(versionInfo.updateType)) {
			if (CheckUtils.isNotNull(updateListener) && CheckUtils.isNotNull(updateContext)) {
				registerUpdateReceiver(updateListener, updateContext);
			}
			AppContext.showForceDialog(ctx, versionInfo.title, versionInfo.message, new ForceUpdateListener(this, versionInfo, ctx));
		} else {
			notifyUpdateFailed();
		}
	}

	/**
	 * 保存菜单项及最后更新时间
	 */
	void saveMenuInfo(final ArrayList menuItems, final String lastUpdate) {
		// Sorts the caller's list in place, then stores the encoded toString of the sorted list.
		Collections.sort(menuItems, new MenuItemComparator(this));
		PrefsUtils.getDefault().putString("PELVOBEX_KEY_MENUINFO", StringEncoder.encode(menuItems.toString()));
		// Defaults to 1 when the value is empty or not a number; ensureInitialized sends the
		// stored value as lastupdate.
		long lastUpdateTime = 1L;
		if (CheckUtils.isNotEmpty(lastUpdate)) {
			try {
				lastUpdateTime = Long.parseLong(lastUpdate);
			} catch (Exception e) {
				// 格式错误时使用默认值
			}
		}
		PrefsUtils.getDefault().putLong("PELVOBEX_KEY_LASTUPDATE_MENU", lastUpdateTime);
	}

	/**
	 * 下载新版本, 并通过广播通知结果
	 */
	static void downloadNewVersion(final VersionInfo versionInfo, final Context ctx, final int resultCode) {
		// Downloads and reports resultCode when storage is available; otherwise shows a toast and
		// reports code 10.
		if (StorageUtils.isSdCardAvailable()) {
			ConfigUtils.downloadApk(versionInfo.downloadUrl, ctx);
			AppContext.sendProcessBroadcast(SdkConfig.getInstance().getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX"), resultCode, ctx);
		} else {
			AppContext.showToast(AppContext.getStringId("pelvobex_downnewapk_down_fail_sdcard"));
			AppContext.sendProcessBroadcast(SdkConfig.getInstance().getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX"), 10, ctx);
		}
	}

	/**
	 * 版本检查结束(成功或失败)后标记初始化完成, 并更新菜单
	 */
	static void ensureInitialized() {
		// init sets the flag to false, so the menu request goes out only once per init, however
		// many times this runs.
		if (!SdkConfig.getInstance().isInitFlag()) {
			SdkConfig.getInstance().setInitFlag(true);
			final ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("lastupdate", String.valueOf(PrefsUtils.getDefault().getLong("PELVOBEX_KEY_LASTUPDATE_MENU"))));
			new HttpGetTask(ApiConfig.MENU_URL, params, ParamBuilder.buildCommonParams(), new MenuUpdateCallback(getInstance()));
		}
	}

	/**
	 * 可选更新对话框: 确定下载新版本(结果 9), 取消关闭
	 */
	static void showUpdateDialog(final PelvoBex pelvoBex, final String url, final String description) {
		// Builds an optional update, type "1", from the URL and description; it uses
		// updateContext, so setUpdateVersionCallBack must have been called.
		AppContext.showChoiceDialog(pelvoBex.updateContext, AppContext.getString(AppContext.getStringId("pelvobex_title_update")), description,
				AppContext.getStringId("pelvobex_btn_confirm"), new UpdateConfirmListener(pelvoBex, new VersionInfo("1", null, description, url), pelvoBex.updateContext),
				AppContext.getStringId("pelvobex_btn_cancel"), new UpdateCancelListener(pelvoBex, pelvoBex.updateContext));
	}

	/**
	 * 上报后重置, 再次设置玩家和服务器信息时重新上报
	 */
	static void refreshPlayerInfo(final PelvoBex pelvoBex) {
		// Needed for the next setPlayerInfo call to report again.
		pelvoBex.playerInfoSet = false;
	}

	static void refreshServerInfo(final PelvoBex pelvoBex) {
		pelvoBex.serverInfoSet = false;
	}

	/**
	 * 执行菜单项: 1 网页, 2 帐号中心, 3 注销(有确认语时先询问), 7 取消询问, 8 确认注销
	 */
	public static void handleMenuAction(final MenuItem item, final Context ctx, final int type) {
		// Type 3 with confirm text asks first through a dialog; without it, it recurses as type 8,
		// which shows the logout hint. Any other type, 7 included, is only logged.
		switch (type) {
		case 1:
			PelvoBexNavigator.startWebViewOrLogin(ctx, item.name, item.url, "flag_menu", item.gt);
			break;
		case 2:
			PelvoBexNavigator.startAccountOrLogin(ctx, "flag_menu");
			break;
		case 3:
			if (CheckUtils.isNotEmpty(item.confirm)) {
				AppContext.showChoiceDialog(ctx, item.name, item.confirm,
						AppContext.getStringId("pelvobex_btn_confirm"), new ActionDialogClickListener(getInstance(), item, ctx),
						AppContext.getStringId("pelvobex_btn_cancel"), new MenuDialogClickListener(getInstance(), item, ctx));
			} else {
				handleMenuAction(item, ctx, 8);
			}
			break;
		case 8:
			PelvoBexNavigator.showLogoutHint(ctx, "flag_menu", getPackageName());
			break;
		default:
			Logger.debug(TAG, "菜单项不执行: " + item.name + " " + type);
		}
	}
}
