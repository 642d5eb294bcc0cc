package io.galvafen.library.core.event.extend;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击监听
 * Passes a click on to onSingleClick only when at least MIN_CLICK_INTERVAL ms have passed since
 * the last click it passed on, so a double tap does not run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    // Starts one interval in the past, so the first click always passes.
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
