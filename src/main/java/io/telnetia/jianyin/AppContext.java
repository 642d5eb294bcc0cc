/*
 * Application subclass that sets up SDKs, push registration, HTTP headers and startup logging in
 * onCreate, and keeps the logged-in user. The user is cached in mLoginData and persisted as JSON
 * in Config under config_login_user. getLoginData loads it lazily, setLoginData writes or removes
 * it, and clearConfig drops it along with two other keys. Memory-pressure callbacks clear the
 * image memory cache, and me() exposes the instance through the BaseContext singleton.
 */
package io.telnetia.jianyin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;
import com.youzan.androidsdk.hybrid.YouzanHybridSDKAdapter;

import io.galvafen.library.BaseContext;
import io.galvafen.library.Config;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.GLog;
import io.telnetia.jianyin.entity.Login;
import io.telnetia.jianyin.image.GGlide;
import io.telnetia.jianyin.utils.CrashHandler;
import io.telnetia.jianyin.utils.Https;
import io.telnetia.jianyin.utils.Prefs;

import java.util.List;
import java.util.Set;

import org.lasque.tusdk.core.TuSdk;

public class AppContext extends BaseContext {
    private final AppEnvironment environment = new AppEnvironment();
    private String accountId = "";
    private Set<String> tags;
    /**
     * In-memory login cache. Null means either not yet loaded or logged out, and getLoginData
     * refills it from Config.
     */
    private Login mLoginData = null;
    private Login tempLoginData = null;
    private String member_lv_id;
    private String errorNo;

    //=========get singleton ==============//
    //-------------------------------------//

    /**
     * Contextinstance
     */
    public static AppContext me() {
        // The cast succeeds only when the object BaseContext.me() returns is an AppContext;
        // otherwise it throws ClassCastException.
        return (AppContext) BaseContext.me();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GGlide.clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears on every trim level, not only on severe ones.
        GGlide.clearMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load when onCreate runs.
        MultiDex.install(this);
    }

    private static final int MSG_SET_ALIAS = 1001;



    @Override
    public void onCreate() {
        super.onCreate();
        com.youzan.androidsdk.YouzanSDK.init(this,"YOUR_YOUZAN_CLIENT_ID",new YouzanBasicSDKAdapter());
        com.youzan.androidsdk.YouzanSDK.init(this,"YOUR_YOUZAN_CLIENT_ID",new YouzanHybridSDKAdapter());

        TuSdk.enableDebugLog(false);
        TuSdk.setResourcePackageClazz(R.class);
        // The TuSdk key is picked by the runtime package name; a package matching neither string
        // skips TuSdk.init.
        if(this.getPackageName().equals("com.telnetia.jianyin")){
            TuSdk.init(this.getApplicationContext(), "YOUR_TUSDK_APP_KEY_COM");
        };
        if(this.getPackageName().equals("io.telnetia.jianyin")){
            TuSdk.init(this.getApplicationContext(), "YOUR_TUSDK_APP_KEY_IO");
        };
        // Push registration happens only in the main process. Other processes of the app also
        // create this class and skip it.
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // Forwards SDK log lines to Log.d under one fixed tag, since setTag is ignored.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("TAG", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("TAG", content);
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(this, newLogger);
        printAppInfo();
        initHttp();
        initData();
        // Prefs.init runs last, so nothing called earlier in onCreate can rely on Prefs.
        Prefs.init(getApplicationContext());
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Matches this pid against a process named exactly the package name. A process named like
        // <package>:remote gives false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 捞取崩溃数据
     */
    private void getCrashData() {
        //捞取崩溃数据
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }


    private void initData() {

    }

    /**
     * 输出APP基本信息
     */
    private void printAppInfo() {
        try {
            ApplicationInfo appInfo  = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo  = AndroidUtils.getPackageInfo(this);

            // 输出日志
            GLog.i("AppInfo", "****** AppInfo ******");
            GLog.i("AppInfo", " PackageName: " + packageInfo.packageName);
            GLog.i("AppInfo", " VersionCode: " + packageInfo.versionCode);
            GLog.i("AppInfo", " VersionName: " + packageInfo.versionName);
            GLog.i("AppInfo", " ScreenSize: " + AndroidUtils.getScreenWidth(this)
                    + "x" + AndroidUtils.getScreenHeight(this));
            // 读取 UMENG_CHANNEL
            Bundle bundle = appInfo.metaData;
            // The channel line appears only when the manifest meta-data has an UMENG_CHANNEL key.
            if (bundle != null && bundle.containsKey("UMENG_CHANNEL")) {
                GLog.i("AppInfo", " UmengChannel: " + bundle.getString("UMENG_CHANNEL"));
            }
            GLog.i("AppInfo", "*********************");
        } catch (Exception e) {
            // Any failure, such as a missing package entry, is logged as a warning and startup
            // continues.
            GLog.w("AppInfo", "printAppInfo error", e);
        }
    }

    /**
     * 清空配置
     */
    public void clearConfig() {
        // 清除数据
        mLoginData = null;
        // Unlike setLoginData(null), this leaves the access_token HTTP header as it is.
        Config.remove("config_login_user");
        Config.remove("config_temp_user");
        Config.remove("default_address_cache");
    }

    /**
     * 获取用户登录信息缓存
     */
    public Login getLoginData() {
        if (mLoginData == null) {
            String userStr = Config.getString("config_login_user");
            if (StringUtils.isNotEmpty(userStr))
                if(GsonUtils.fromJson(userStr, Login.class).getYouzan()!=null){
                    mLoginData = GsonUtils.fromJson(userStr, Login.class);
                }
        }
        return mLoginData;
    }

    /**
     * 更新用户登录接口缓存
     */
    public void setLoginData(Login loginData) {
        mLoginData = loginData;
        if (loginData != null) {
            // Persisting as JSON lets getLoginData restore the user after a restart.
            Config.putString("config_login_user", GsonUtils.toJson(loginData));
        } else {
            Config.remove("config_login_user");
            // Logging out also blanks the access_token header on the shared HTTP service.
            HttpFactory.getHttpService().addHeader("access_token","");
        }
    }

    /**
     * 用户是否登录
     */
    public boolean isLogined() {
        return getLoginData() != null;
    }

    private void initHttp(){
        // Https.init runs before any header is added. Headers take string values, so SDK_INT 28
        // becomes "28", and app_version carries the version code, not the version name.
        Https.init();
        HttpFactory.getHttpService().addHeader("app_platform","android");
        HttpFactory.getHttpService().addHeader("app_os_version",Build.VERSION.SDK_INT+"");
        HttpFactory.getHttpService().addHeader("app_version",AndroidUtils.getAppVersionCode(this)+"");
        HttpFactory.getHttpService().addHeader("app_secret","");
    }
}
