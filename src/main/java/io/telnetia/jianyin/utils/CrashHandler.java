/*
 * Singleton installed as the process-wide handler for uncaught exceptions: init remembers the
 * previous default handler and puts this one in its place. On a crash it writes the app version,
 * thread name and stack trace to a timestamped file in the crash folder under the data path, then
 * passes the exception on to the remembered handler.
 */
package io.telnetia.jianyin.utils;

import android.content.Context;

import io.galvafen.library.Config;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入 数据目录/crash/ 下的文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(CrashHandler.class);
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Read before the set below so the handler kept is the previous one, not this instance.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Second-resolution timestamp in the pattern yyyyMMdd-HHmmss, giving names of the form
        // crash-yyyyMMdd-HHmmss.log.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
        File dir = new File(Config.getDataPath() + "crash");
        dir.mkdirs();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("version: " + AndroidUtils.getAppVersionName(mContext));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            logger.e("failed to save crash info:", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        // Handing over keeps the platform's usual crash behaviour; with no previous handler,
        // nothing runs after the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
