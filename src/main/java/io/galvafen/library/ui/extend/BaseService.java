package io.galvafen.library.ui.extend;

import android.app.Service;
import android.os.Looper;

import io.galvafen.library.BaseContext;
import io.galvafen.library.core.event.BusProvider;

/**
 * Service 基类：从 onCreate 到 onDestroy 注册在事件总线上，接收 @Subscribe 事件
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Posts the event on the bus from the main thread: at once when called there, otherwise
     * through the main handler.
     */
    public void postEventOnMain(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BusProvider.getInstance().post(event);
        } else {
            BaseContext.handler().post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(event);
                }
            });
        }
    }

    protected BaseContext getAppContext() {
        return BaseContext.me();
    }
}
