package io.galvafen.library;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Application 基类
 * The app's Application extends this class; me() gives the running instance and handler() a
 * Handler on the main thread.
 */
public class BaseContext extends Application {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static BaseContext instance;

    /**
     * The running application, set in onCreate.
     */
    public static BaseContext me() {
        return instance;
    }

    /**
     * A Handler on the main Looper; posted tasks run on the UI thread.
     */
    public static Handler handler() {
        return HANDLER;
    }

    /**
     * The year in which a device of this one's memory was typical (2011 to 2015): the app sizes its
     * image decoding and compression pools by it.
     */
    public int getDeviceYear() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        long mb = info.totalMem / (1024 * 1024);
        if (mb <= 512) {
            return 2011;
        } else if (mb <= 1024) {
            return 2012;
        } else if (mb <= 1536) {
            return 2013;
        } else if (mb <= 2048) {
            return 2014;
        }
        return 2015;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
