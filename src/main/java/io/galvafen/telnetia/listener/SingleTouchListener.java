/*
 * Treats a touch as a tap when ACTION_UP follows ACTION_DOWN within 100 ms, and then calls the
 * doSomeThing hook.
 */
package io.galvafen.telnetia.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下到抬起不超过100毫秒时视为单击，触发 doSomeThing
 */
public class SingleTouchListener implements View.OnTouchListener {
    private long pressTimeDown = 0;
    private long pressTimeUp = 0;

    public SingleTouchListener() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTimeDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                pressTimeUp = System.currentTimeMillis();
                // A press at 5000 ms released at 5080 gives 80, which is at most 100, so it fires.
                // A release at 5150 gives 150 and does nothing.
                if (pressTimeUp - pressTimeDown <= 100) {
                    doSomeThing();
                }
                break;
        }
        // Returning true consumes every event, so the view's own click and long-click handling
        // never sees them.
        return true;
    }

    /**
     * Empty by default; subclasses override it to act on a tap.
     */
    public void doSomeThing() {
    }
}
