/*
 * Declares native methods for login and local reminder data, plus static methods that pass
 * requests to WulinCT. Some call WulinCT directly; others post a message code to WulinCT.mHandler,
 * so the handler's thread does the work. payCT writes its arguments into WulinCT's static fields
 * before it posts SET.
 */
package com.mellano.WulinCT;

import android.provider.Settings;
import android.util.Log;

public class GetMessage {
	public static native void sdkLoginOK();
	public static native void updateAction();
	public static native int getLocalCount();
	public static native String getLocalContents(int i);
	public static native int getLocalBeginTime();
	public static native int getLocalEndTime();
	public static native int getLocalSeconds(int i);

	/**
	 * Posts FINISHGAME instead of acting here, so WulinCT does the work on its handler's thread.
	 */
	public static void finishgame(){
		WulinCT.mHandler.sendEmptyMessage(WulinCT.FINISHGAME);
	}

	public static void openGoldWebView(String openURL,String SendURL,String sendParas){
	}

	public static void openPasswordView(){
	}

	public static void openUrl(String sendURL,String sendParas){
		WulinCT.openWebView(sendURL, sendParas);
	}
	public static void openTopUp(String openURL){
		WulinCT.openTopUpView(openURL);
	}
	/**
	 * Reads ANDROID_ID from Settings.System through WulinCT.mContext, which must already be set.
	 */
	public static String getAndroidId(){
		String a_id = android.provider.Settings.System.getString(
				WulinCT.mContext.getContentResolver(),  
				Settings.System.ANDROID_ID);  

		return a_id;
	}
	public static void localMsg(){
		WulinCT.localMsg();
	}
	public static String getAndroidMacAddress(){
		return WulinCT.getLocalMacAddress();
	}

	public static void sdklogin(){
		WulinCT.mHandler.sendEmptyMessage(WulinCT.LOGINSDK);
	}
	public static String getMNumber(){
		// An empty uid is only logged, and the empty string is still returned.
		if (WulinCT.uid.length() == 0)
			Log.v("JNI_DEBUG", "********************* uid NULL");
		return WulinCT.uid;
	}
	public static void payCT(String payData,String serverName,String roleName,int serverId,int roleId) {
		
		// All fields are stored before SET is sent, so the handler reads this call's
		// values.
		WulinCT.payData = payData;
		WulinCT.serverId=serverId;
		WulinCT.serverName=serverName;
		WulinCT.roleId=roleId;
		WulinCT.roleName=roleName;
		WulinCT.mHandler.sendEmptyMessage(WulinCT.SET);

	}
	

}
