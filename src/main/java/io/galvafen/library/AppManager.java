package io.galvafen.library;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 * BaseActivity calls addActivity(this) in onCreate and removeActivity(this) in onDestroy, so the
 * stack holds the live activities with the newest on top.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pushes a newly created activity (called from BaseActivity.onCreate).
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Drops a destroyed activity from the stack without finishing it (called from
     * BaseActivity.onDestroy).
     */
    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The activity added last that is still alive, or null when there is none.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Finishes and removes every activity of the given class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes every activity and ends the app's process.
     */
    public synchronized void appExit(Context context) {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
