/*
 * Waits for the end of a FloatWindow's exit animation, then posts a DismissRunnable to that
 * window's handler, which removes the floating view.
 */
package com.pelvobex.android.sdk.widget;

import android.view.animation.Animation;

/**
 * 点击弹框的退出动画结束
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final FloatWindow host;

    AnimationEndListener(FloatWindow window) {
        host = window;
    }

    public final void onAnimationStart(Animation animation) {

    }

    /**
     * 退出弹框过程结束.
     */
    public final void onAnimationEnd(Animation animation) {
        host.handler.post(new DismissRunnable(this));
    }

    public final void onAnimationRepeat(Animation animation) {

    }
}
