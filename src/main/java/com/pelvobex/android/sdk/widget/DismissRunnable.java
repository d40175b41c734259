/*
 * Removes the host FloatWindow's floatView from its WindowManager and clears the shared
 * FloatWindow.isShowing flag.
 */
package com.pelvobex.android.sdk.widget;

final class DismissRunnable implements Runnable {
    final AnimationEndListener listener;

    DismissRunnable(AnimationEndListener endListener) {
        listener = endListener;
    }

    /**
     * 移除用户弹框，标识不再显示
     */
    public final void run() {
        listener.host.windowManager.removeView(listener.host.floatView);
        FloatWindow.isShowing = false;
    }
}
