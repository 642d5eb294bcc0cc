/*
 * Runs an automatic save of the work data over and over on a given Handler at a fixed delay, until
 * it is cancelled.
 */
package io.galvafen.telnetia.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.galvafen.telnetia.AppContext;

/**
 * 定时工具
 */
public class AlarmUtils {
    Context context;
    Handler handler;
    Runnable runnable;

    public AlarmUtils(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Does nothing if the handler is null, which includes after cancelSaveAuto. Each run posts the
     * task again before saving, so the next save is scheduled one delay after this run begins.
     */
    public void startSaveAuto(final long delayTime) {
        if (handler != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("hh", "定时保存任务******************************************");
                    handler.postDelayed(runnable, delayTime);
                    AppContext.me().getTemplateHelper().updateWorkData();
                }
            };
            handler.postDelayed(runnable, delayTime);
        }
    }

    /**
     * Clearing the handler means a later startSaveAuto does nothing until setHandler supplies one
     * again.
     */
    public void cancelSaveAuto() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }


}
