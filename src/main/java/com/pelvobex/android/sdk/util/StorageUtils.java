/*
 * True only when the external storage state is mounted, which means readable and writable.
 */
package com.pelvobex.android.sdk.util;

import android.os.Environment;

public class StorageUtils {
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
