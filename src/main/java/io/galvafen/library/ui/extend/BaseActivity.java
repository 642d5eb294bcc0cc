package io.galvafen.library.ui.extend;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import io.galvafen.library.AppManager;
import io.galvafen.library.BaseContext;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.text.ParseException;

/**
 * Activity 基类
 * onCreate registers the activity with AppManager and the event bus (for its @Subscribe methods),
 * then runs beforeInitView (set the content view), initView (find views), initListener and
 * initData in that order. onDestroy undoes both registrations. When the app comes back to the
 * foreground, the activity that comes up gets doBackFromBg.
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(BaseActivity.class);
    // Activities of this kind between onStart and onStop, across the app.
    private static int sStartedCount = 0;
    // Set when the last started activity stopped, i.e. the app went to the background.
    private static boolean sInBackground = false;
    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        AppManager.getInstance().addActivity(this);
        BusProvider.getInstance().register(this);
        beforeInitView();
        initView();
        initListener();
        try {
            initData();
        } catch (ParseException e) {
            logger.e("failed to initData", e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
        if (sInBackground) {
            sInBackground = false;
            doBackFromBg();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedCount--;
        // A rotation stops and restarts the activity without leaving the app.
        if (sStartedCount == 0 && !isChangingConfigurations()) {
            sInBackground = true;
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The state bundle onCreate was given; null on a fresh start.
     */
    protected Bundle getMySavedInstanceState() {
        return mSavedInstanceState;
    }

    protected BaseContext getAppContext() {
        return BaseContext.me();
    }

    /**
     * Called on the activity that comes up when the app returns from the background.
     */
    protected void doBackFromBg() {
    }

    protected abstract void beforeInitView();

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData() throws ParseException;
}
