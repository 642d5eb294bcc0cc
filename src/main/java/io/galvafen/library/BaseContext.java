package io.galvafen.library;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
