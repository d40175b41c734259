/*
 * Runs the native game inside a Cocos2d-x activity and carries requests from game code over to the
 * Android main thread. Static entry points such as openWebView, openTopUpView and localMsg store
 * their arguments in static fields and post a message code to mHandler. MainHandler then opens a
 * WebLayer page, shows the exit dialog, reschedules local notification alarms, or drives the SDK
 * through version check, init, login, server and role setup, and payment. onCreate must run before
 * any of them, because it sets mContext, mActivity and mHandler, which they all use. Login success
 * goes back to game code on the GL thread.
 */
package com.mellano.WulinCT;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.listener.OnProcessListener;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WulinCT extends Cocos2dxActivity {
	/**
	 * Preferences file that the LOCAL_MSG case clears and then rewrites.
	 */
	public static final String rmsname = "setting";
	/**
	 * Action for the alarm broadcasts. The cancel loop and the scheduling loop both build intents
	 * with it, so their PendingIntents match by request code.
	 */
	final static public String MT_ACTION = "com.mellano.wulinCT.START_MY_APP";
	final static public String MT_SERVER = "com.mellano.wulinCT.START_SREVER";
	public static Context mContext;
	public static WulinCT mActivity;
	public static String webUrl;
	public static String topUpUrl;
	public static ProgressDialog dialog;
	public static Handler mHandler;

	/**
	 * Message codes handled by MainHandler. SET runs set() and then pay().
	 */
	public static final byte OPURL = 1;
	public static final byte FINISHGAME = 2;
	public static final byte TOP_UP = 3;
	public static final byte LOCAL_MSG = 4;
	public static final byte INITSDK = 8;
	public static final byte LOGINSDK = 9;
	public static final byte LOGINOK = 10;
	public static final byte SET = 11;

	static {
		// Loaded when the class initialises, so the native library is present before onCreate
		// runs.
		System.loadLibrary("game");
	}

	/**
	 * Read by set() and pay() when SET is handled. uid is filled by the login callback just before
	 * LOGINOK is posted.
	 */
	static int serverId;
	static String serverName;
	static int roleId;
	static String roleName;
	static String uid;
	static String payData;

	/**
	 * Static, so a second onCreate in the same process reuses one lock pair instead of creating
	 * more.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private static WifiManager.WifiLock sWifiLock;


	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		
		// Acquired on every create and released in onDestroy.
		acquireWakeLock(mContext);
		
		mHandler = new MainHandler();
		// Queues SDK setup on the main looper rather than running it inline in onCreate.
		mHandler.sendEmptyMessage(INITSDK);
	}
	public class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPURL:
				Intent intent = new Intent(mContext,WebLayer.class); 
				intent.putExtra("webUrl",webUrl);
				startActivity(intent); 
				break;
			case TOP_UP:
				Intent topUpIntent = new Intent(mContext,WebLayer.class);
				topUpIntent.putExtra("webUrl",topUpUrl);
				startActivity(topUpIntent);
				break;
			case FINISHGAME: 
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext()); 
				builder.setTitle("提示"); 
				builder.setMessage("是否退出游戏？"); 
				builder.setIcon(R.drawable.icon);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int which) { 
						dialog.dismiss();
						android.os.Process.killProcess( android.os.Process.myPid());
						System.exit(0); 
					} 
				}); 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int which) { 
						dialog.dismiss();
					} 
				}); 
				builder.show();
				break;
			case LOCAL_MSG:
				// Wipes every saved schedule value, so keys from rows no longer present do not
				// linger.
				SharedPreferences mpre = mContext.getSharedPreferences(rmsname,Context.MODE_WORLD_READABLE);  
				SharedPreferences.Editor e = mpre.edit();  
				e.clear();  
				e.commit();  
				AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				int i = 0;
				// Cancels alarms with request codes 0 to 29. A cancel matches only the same action
				// and request code; extras are ignored.
				for (i=0; i<30; i++) {
					Intent inoAlarmIntent = new Intent(MT_ACTION);
					inoAlarmIntent.putExtra("message","");
					PendingIntent pi = PendingIntent.getBroadcast(mContext,i,inoAlarmIntent,i); 
					am.cancel(pi);
				}

				long sendSecond;
				int rowCount = GetMessage.getLocalCount();
				Log.v("initWebUi","rowCount" + rowCount);
				if(rowCount > 0) { //存在数据，覆盖旧闹钟通知
					SharedPreferences pre = mContext.getSharedPreferences(rmsname,Context.MODE_WORLD_READABLE);  
					SharedPreferences.Editor editor = pre.edit();  
					editor.putInt("count",rowCount); 
					int startShedule = GetMessage.getLocalBeginTime();
					int endShedule = GetMessage.getLocalEndTime();
					editor.putInt("BeingTime",startShedule);
					editor.putInt("EndTime",endShedule);
					editor.putLong("CurrentTimeMillis", System.currentTimeMillis());

					Calendar todayCalendar = Calendar.getInstance();
					Date todayDate = new Date();
					todayCalendar.setTime(todayDate);
					int curHour = todayCalendar.get(Calendar.HOUR_OF_DAY);
					int curMinute = todayCalendar.get(Calendar.MINUTE);
					// Both bounds are multiplied by 60 and compared with seconds since midnight. A
					// begin value of 480 gives 28800, so at 09:30 (34200 s) the time falls inside
					// the window.
					startShedule = GetMessage.getLocalBeginTime() * 60;
					endShedule = GetMessage.getLocalEndTime() * 60;
					int todaySchedule = (curHour*60*60) + (curMinute*60);
					for(i=0; i<rowCount; i++) {	
						sendSecond = 0;
						// Inside the window a row fires after its own seconds. Outside it, a full
						// day of 86400 s is added. For a 600 s row at 23:00 with end 1320 (79200
						// s), 82800 exceeds the end, so the delay is 87000 s.
						if(todaySchedule >= startShedule && todaySchedule <= endShedule) {
							sendSecond = GetMessage.getLocalSeconds(i);
						} else {
							sendSecond = 86400 + GetMessage.getLocalSeconds(i);
						}
						Log.v("initWebUi", "1111sendSecond" + sendSecond);
						
						// Saves the raw row delay, not the day-adjusted one.
						editor.putInt("DelaySecond"+i,GetMessage.getLocalSeconds(i)); 
						editor.putString("SendCont"+i,GetMessage.getLocalContents(i)); 
						
						// The delay is zero only inside the window for a row of 0 seconds. Such a
						// row is saved but gets no alarm.
						if(sendSecond != 0) {
							Intent inoAlarmIntent = new Intent(MT_ACTION);
							inoAlarmIntent.putExtra("message",GetMessage.getLocalContents(i));
							// Request code i lines up with the cancel loop. FLAG_UPDATE_CURRENT
							// replaces the extras of a matching PendingIntent.
							PendingIntent pi = PendingIntent.getBroadcast(mContext,i,inoAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
							// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
							// fires.
							am.set(AlarmManager.RTC_WAKEUP,(System.currentTimeMillis() + (sendSecond*1000)),pi);
						}
					}
					editor.commit(); 
				}
				break;
			case INITSDK:
				checkVersion();
				initSDK();
				break;
			case LOGINSDK:
				loginSDK();
				break;
			case LOGINOK:
				// GetMessage.sdkLoginOK runs on the GL thread rather than on the main thread.
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						GetMessage.sdkLoginOK();
					}
				});
				break;
			case SET:
				set();
				pay();
				break;
			}
		}
	}
	public static void openWebView(String sendURL,String sendParas) {
		try {
			// getBytes uses the platform default charset and the result is decoded as UTF-8. The
			// parameters are appended after '?' as they are, without URL encoding.
			String url = new String(sendURL.getBytes(),"UTF-8");
			String paras = new String(sendParas.getBytes(),"UTF-8");
			webUrl = url + "?" + paras;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Posted even after an encoding exception, in which case webUrl keeps its previous value.
		mHandler.sendEmptyMessage(OPURL);
	}
	public static void openTopUpView(String url) {
		topUpUrl = url;
		mHandler.sendEmptyMessage(TOP_UP);
	}
	/**
	 * Back opens the exit dialog and is never passed to the superclass. All other keys go to the
	 * superclass as usual.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean flag = true;

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler.sendEmptyMessage(FINISHGAME);
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode,event);
		}
		return flag;
	}
	private static void acquireWakeLock(Context ctx) {
		// Both locks are created only once per process.
		if(sWakeLock == null) {
			PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.mellano.Wulin.WakeLock");
			WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
			sWifiLock = wm.createWifiLock("com.mellano.Wulin.WifiLock");

		}
		// Wake locks count references by default, so each acquire here needs a matching release.
		sWakeLock.acquire();
		sWifiLock.acquire();
	}

	public static void localMsg() {
		mHandler.sendEmptyMessage(LOCAL_MSG);
	}

	/**
	 * Returns the Wi-Fi MAC address, or null when there is no WifiManager or no connection info.
	 */
	public static String getLocalMacAddress(){
		// getContext comes from Cocos2dxActivity.
		WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String macId = wifiInfo == null ? null : wifiInfo.getMacAddress();
		
		return macId;
	}

    private void checkVersion() {
    	    
    	// Code 3 shows the bundle's error message as a toast. Code 7 finishes the activity and
    	// exits. Other codes are ignored.
    	PelvoBex.getInstance().setUpdateVersionCallBack(new OnProcessListener() {
			@Override
			public void finishProcess(int code, Bundle b) {
				switch (code) {
				case 3:
					String errorMessage = b.getString("key_error_message");
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
					break;
				case 7:
					finish();
		            System.exit(0);
					break;
				}
				
			
			}
    		
    	}, this);
	
    }

	/******************************************
	 * 初始化SDK接入的参数
	 ******************************************/

	public void initSDK() {

		PelvoBex.getInstance().setLogoButtonInitDuckPosition(1);

		PelvoBex.getInstance().setScreenOrientation(0);

		PelvoBexInfo mPelvoBexInfo = new PelvoBexInfo();
		mPelvoBexInfo.setCtx(mActivity);
		mPelvoBexInfo.setAppId(0);//替换成自己的游戏appid
		mPelvoBexInfo.setAppKey("YOUR_APP_KEY");

		// Init runs after appId, appKey and context are set. The message callback is registered
		// only after init.
		PelvoBex.getInstance().init(mPelvoBexInfo);


		/***************************************************
		 * 设置消息回调
		 */
		PelvoBex.getInstance().setMessageCallBack(messageOnProcessListener);


	}

	/**
	 * Kept as a field so onDestroy can remove this exact instance. Codes 6 and 36 both restart the
	 * app.
	 */
	OnProcessListener messageOnProcessListener = new OnProcessListener() {

		@Override
		public void finishProcess(int code, Bundle mBundle) {
			switch (code) {

			case 6:
				reLogin();

				break;
			case 36:
				reLogin();

				break;
			}
		}

	};



	/**
	 * 登录SDK，登录成功后显示浮标并通知游戏。
	 */
	public void loginSDK() {

		// On code 35 the logo button is shown and the user info is read. If that info is null,
		// LOGINOK is never posted and the game is not told about the login.
		PelvoBex.getInstance().login(mContext, new OnProcessListener() {	
			
			public void finishProcess(int errorCode, Bundle bundle) {

				if (35 == errorCode) {

					/**
					 * 显示浮标 
					 */
					PelvoBex.getInstance().showLogoButton(mContext);

					PelvoBexUserInfo myUser = PelvoBex.getInstance().getUserInfo();

					if (null != myUser) {
						uid = myUser.getUserId();
						mHandler.sendEmptyMessage(LOGINOK);
					}

				}
			}
		});
	}
	
	/**
	 * 设置服务器与角色信息
	 */
	public void set(){
		// Numeric ids are passed to the SDK as decimal strings.
		String serverId_str = ""+serverId;
		PelvoBex.getInstance().setServerInfo(serverId_str,serverName);

		String roleId_str = ""+roleId;	
		PelvoBex.getInstance().setPlayerInfo(roleId_str, roleName);

	}

	/**************************************************
	 * 支付操作
	 **************************************************/

	public static void pay() {

		// The extra payment data must be set before the payment centre opens. Only code 37
		// triggers GetMessage.updateAction.
		PelvoBex.getInstance().setPayExpandData(payData);

		PelvoBex.getInstance().enterPaymentCenter(mContext, null,new OnProcessListener() {
			public void finishProcess(int errorCode, Bundle bundle) {

				switch(errorCode){
				case 37:
					GetMessage.updateAction();
					break;
				}
			}
		});
	}

	/**********************************************
	 * 重启游戏。
	 **********************************************/
	private void reLogin() {
		// Relaunches the launcher activity and then kills this process, so the game starts fresh.
		Intent mStartActivity = new Intent(Intent.ACTION_MAIN);
		mStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mStartActivity.setClass(mContext, WulinCT.class);

		startActivity(mStartActivity);
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	@Override
	protected void onDestroy() {
		// Removes the same listener instance that initSDK registered.
		super.onDestroy();

		PelvoBex.getInstance().removeMessageCallBack(messageOnProcessListener);
		// Releases the locks that onCreate acquired.
		sWakeLock.release();
		sWifiLock.release();

	}
}
