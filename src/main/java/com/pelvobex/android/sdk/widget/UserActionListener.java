package com.pelvobex.android.sdk.widget;

/**
 * 用户列表选择及删除的回调接口
 */
public interface UserActionListener {
	/**
	 * 用户选择callback
	 * @param position
	 */
	void onSelect(int position);

	/**
	 * 用户删除callback
	 * @param position
	 */
	void onRemove(int position);
}
