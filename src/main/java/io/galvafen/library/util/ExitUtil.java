/*
 * Press-twice-to-exit, using one static timestamp shared by all callers.
 */
package io.galvafen.library.util;

import android.content.Context;
import android.widget.Toast;

import io.galvafen.library.AppManager;

/**
 * 双击返回键退出: 第一次只提示, 在 EXIT_INTERVAL 毫秒内再按一次才退出应用
 */
public class ExitUtil {
    private static final long EXIT_INTERVAL = 2000;
    private static long lastPressedTime = 0;

    public static void exitByDoublePressed(Context context) {
        long now = System.currentTimeMillis();
        // Presses more than 2000 ms apart only show the hint and restart the window. Resetting to
        // 0 on exit makes the next press show the hint again.
        if (now - lastPressedTime > EXIT_INTERVAL) {
            lastPressedTime = now;
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            lastPressedTime = 0;
            AppManager.getInstance().appExit(context);
        }
    }
}
