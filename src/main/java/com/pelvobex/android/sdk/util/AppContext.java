/*
 * Static holder of one Context, used for string resources, toasts and dialogs, plus helpers that
 * send result broadcasts. setContext must run before any method that reads the stored context, or
 * those methods fail on null. Every broadcast helper funnels into send, which stores the result
 * code under KEY_CODE, the key PelvoBexProcessReceiver reads.
 */
package com.pelvobex.android.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * SDK的全局上下文、资源与结果广播
 */
public class AppContext {
	/** 结果码在广播中的键 */
	public static final String KEY_CODE = "APPAAME_PROCESS_CODE";

	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static int getStringId(String name) {
		// Looks up a string resource by name in the stored context's own package and returns 0 if
		// there is no such name.
		return CheckUtils.getResourceId(context, context.getPackageName(), name);
	}

	public static String getString(int resId) {
		return context.getString(resId);
	}

	public static void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送处理结果广播
	 */
	public static void sendProcessBroadcast(String action, int code, Context ctx) {
		send(action, code, new Bundle(), ctx);
	}

	/**
	 * 发送处理结果及其类型
	 */
	public static void sendProcessResult(String action, int code, int type, Context ctx) {
		Bundle bundle = new Bundle();
		bundle.putInt("key_type", type);
		send(action, code, bundle, ctx);
	}

	/**
	 * 发送失败结果(3)及附带数据
	 */
	public static void sendProcessExtras(String action, Context ctx, Bundle extras) {
		// The code is always 3; callers supply only the extras.
		send(action, 3, extras, ctx);
	}

	/**
	 * 发送消息给消息回调
	 */
	public static void sendMessage(String action, int code, Context ctx) {
		send(action, code, new Bundle(), ctx);
	}

	private static void send(String action, int code, Bundle extras, Context ctx) {
		Intent intent = new Intent(action);
		intent.putExtras(extras);
		// The code is put after the extras, so a KEY_CODE already in extras is overwritten.
		intent.putExtra(KEY_CODE, code);
		ctx.sendBroadcast(intent);
	}

	public static void showHintDialog(Context ctx, String title, String message) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(getStringId("pelvobex_btn_confirm"), null).show();
	}

	public static void showChoiceDialog(Context ctx, String title, String message,
			int positiveId, DialogInterface.OnClickListener positive,
			int negativeId, DialogInterface.OnClickListener negative) {
		// Not cancelable, so back or an outside touch does not close the dialog; only its two
		// buttons do.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(positiveId, positive)
				.setNegativeButton(negativeId, negative).show();
	}

	/**
	 * 强制更新对话框: 不可取消, 只有确定按钮
	 */
	public static void showForceDialog(Context ctx, String title, String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(getStringId("pelvobex_btn_confirm"), listener).show();
	}
}
