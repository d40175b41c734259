/*
 * Vertical list that inflates one row per account name; each row gets a select listener on its
 * text and a delete listener on its delete view, both carrying the row's index.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvobex.android.sdk.util.CheckUtils;

import java.util.List;

/**
 * 保存的帐号列表, 每行可选择或删除
 */
public class PelvoBexUserListView extends LinearLayout {
	UserActionListener actionListener;

	public PelvoBexUserListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PelvoBexUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setActionListener(UserActionListener listener) {
		actionListener = listener;
	}

	/**
	 * 按顺序显示帐号名
	 */
	public void setUsers(List<String> names) {
		// Old rows are removed first, so each call shows exactly the names passed in.
		removeAllViews();
		Context ctx = getContext();
		for (int i = 0; i < names.size(); i++) {
			View row = LayoutInflater.from(ctx).inflate(CheckUtils.getLayoutId(ctx, "pelvobex_view_listitem"), this, false);
			TextView content = (TextView) row.findViewById(CheckUtils.getViewId(ctx, "mContentView_pelvobex_view_listitem"));
			content.setText(names.get(i));
			// Both listeners receive this view and index i, so the index refers to the order of
			// the list passed in; rows rebuilt by a later setUsers get new indexes.
			content.setOnClickListener(new UserSelectClickListener(this, i));
			row.findViewById(CheckUtils.getViewId(ctx, "mDeleteView_pelvobex_view_listitem"))
					.setOnClickListener(new UserRemoveClickListener(this, i));
			addView(row);
		}
	}
}
