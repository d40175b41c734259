/*
 * Static helpers for null and emptiness tests, for formatting the current time, and for finding
 * resource ids by name.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 判空、时间格式与资源查找
 */
public class CheckUtils {

	public static boolean isNotNull(Object o) {
		return o != null;
	}

	/**
	 * 字符串、集合、Map、数组非空
	 */
	public static boolean isNotEmpty(Object o) {
		// null counts as empty. Strings, collections, maps and object arrays are empty at length
		// or size zero. Any other object, primitive arrays included, counts as non-empty.
		if (o == null) {
			return false;
		}
		if (o instanceof CharSequence) {
			return ((CharSequence) o).length() > 0;
		}
		if (o instanceof Collection) {
			return !((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return !((Map<?, ?>) o).isEmpty();
		}
		if (o instanceof Object[]) {
			return ((Object[]) o).length > 0;
		}
		return true;
	}

	public static String formatNow(String pattern) {
		// Uses the default locale and time zone, with a new formatter on each call.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static int getResourceId(Context ctx, String pkg, String name) {
		// Returns 0 when pkg has no string resource of that name.
		return ctx.getResources().getIdentifier(name, "string", pkg);
	}

	public static int getDrawableId(Context ctx, String pkg, String name) {
		return ctx.getResources().getIdentifier(name, "drawable", pkg);
	}

	public static int getLayoutId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getViewId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}
}
