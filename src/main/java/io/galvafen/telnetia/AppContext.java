/*
 * Application subclass that holds app-wide session state: the login and temporary login data, the
 * default address, the area list, the system image list and the active TemplateHelper. Most of
 * these values are read lazily from Config as Gson JSON and written back when they are set. On
 * start it logs package info, sets the common HTTP headers (adding the access token when a stored
 * login has one), builds the zodiac lookup maps, initializes push and fetches member tags to
 * register with push; after a 200 ms delay it starts the upload and photo services and a
 * download-complete receiver. setLoginData keeps memory, Config, the token header and the push
 * alias in step. initTemplateHelper must run before buildTemplateHelper.
 */
package io.galvafen.telnetia;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.entity.Area;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.jpush.JPushAliasHandler;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.service.HCLocationPhotosService;
import io.galvafen.telnetia.ui.service.UploadWorkService;
import io.galvafen.telnetia.ui.service.UserPhotoService;
import io.galvafen.telnetia.util.CrashHandler;
import io.galvafen.telnetia.util.Https;
import io.galvafen.telnetia.util.LogUtil;
import io.galvafen.telnetia.util.Prefs;
import io.galvafen.telnetia.util.UpdateHelper;
import io.galvafen.telnetia.util.data.HardCodedJson2DB;
import io.galvafen.library.AppManager;
import io.galvafen.library.BaseContext;
import io.galvafen.library.Config;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.GLog;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppContext extends BaseContext {
    private final Logger logger = LoggerFactory.getLogger(AppContext.class);
    private final AppEnvironment environment = new AppEnvironment();
    /**
     * Twelve names whose positions match zodiacIcons one to one; initData pairs the two arrays by
     * index, so both must keep the same length and order.
     */
    private final String[] zodiacs = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪",
    };
    private final int[] zodiacIcons = { R.drawable.icon_shu,
            R.drawable.icon_niu, R.drawable.icon_hu, R.drawable.icon_tu,
            R.drawable.icon_long, R.drawable.icon_she, R.drawable.icon_ma,
            R.drawable.icon_yang, R.drawable.icon_hou, R.drawable.icon_ji,
            R.drawable.icon_gou, R.drawable.icon_zhu };
    /**
     * Filled by setJpushTags from the stored login; set to null when the login data or its account
     * info is missing.
     */
    private String accountId = "";
    private LoginData mLoginData = null;
    /**
     * Both maps are built in initData, keyed by the names in zodiacs: mZoadiac maps a name to its
     * drawable id, mIndex maps it to its position 0..11, so the fifth name maps to 4.
     */
    private Map<String, Integer> mZoadiac = null;
    private Map<String, Integer> mIndex = null;
    /**
     * A second session, cached under "config_temp_user" and kept separately from mLoginData.
     */
    private LoginData tempLoginData = null;
    /**
     * Starts empty; getSysImageInfoList starts the photo service while it is empty, and
     * resetSysImageInfoList fills it.
     */
    private List<SysImageInfo> mSysImageInfoList = null;
    private List<Area> mAreaList = null;
    private Address mDefaultAddress = null;
    private TemplateHelper mTemplateHelper = null;
    public  boolean isUploading = false;
    private String errorNo;
    private String member_lv_id;
    /**
     * Member tag ids from the latest successful tag response; it stays null until a response
     * carries at least one tag.
     */
    private Set<String> tags;
    /**
     * The message code mHandler uses to push tags, both for the first send and for the 60 s retry.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * The cast throws ClassCastException if the instance returned by BaseContext.me() is not an
     * AppContext.
     */
    public static AppContext me() {
        return (AppContext) BaseContext.me();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both memory callbacks clear GGlide's memory, whatever the trim level.
        GGlide.clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GGlide.clearMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate and before any class that lives in a
        // secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        printAppInfo();
        // init http
        initHttp();
        // initHttp runs before setJpushTags, so the tag request already carries the platform,
        // version and token headers.
        initData();
        // 初始化极光push
        JPushInterface.init(getApplicationContext());
        // 关闭Log
        JPushInterface.setDebugMode(false);
        // 注册Alias Handler
        JPushAliasHandler.register(this);

        // 为设备设置标签
        setJpushTags();

        // Starting the services and registering the receiver is posted with a 200 ms delay rather
        // than run inline in onCreate.
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initService();

                // 注册下载apk广播接收器，实现更新功能
                UpdateHelper updateHelper = new UpdateHelper();
                // UpdateHelper receives DownloadManager completion broadcasts for the update
                // download.
                registerReceiver(updateHelper,
                        new IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }, 200);
        logger.i("App started! Device Year:" + getDeviceYear());
        Prefs.init(getApplicationContext());
    }

    /**
     * Sends a tag request only when a stored login has a non-empty account id; a missing login or
     * missing account info throws NullPointerException, which is caught and leaves accountId null.
     * A response like {"error":"0","result":{"tags":[{"id":"3"},{"id":"7"}]}} yields tags
     * {"3","7"}, which are handed to mHandler so that setting the push tags happens in
     * handleMessage. A response that fails to parse is logged and dropped.
     */
    private void setJpushTags() {
        LogUtil.i("logcat", "setJpushTags");
        try {
            accountId = getLoginData().getAccountinfo().getId();
        } catch (NullPointerException e) {
            accountId = null;
        }
        if (!TextUtils.isEmpty(accountId)) {
            UserModule.get_member_tag(accountId,  new StringHttpListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.d("logcat", "get_memberlv=" + response);
                    if(!TextUtils.isEmpty(response)){
                        JsonParser parser =new JsonParser();
                        JsonObject jsonObject;
                        try {
                            jsonObject = parser.parse(response).getAsJsonObject();
                        } catch (RuntimeException e) {
                            LogUtil.d("logcat", "get_memberlv parse error=" + e.getMessage());
                            return;
                        }
                        // Any error value other than "0" is kept in errorNo and nothing is sent to
                        // push.
                        errorNo = jsonObject.get("error").getAsString();
                        if("0".equals(errorNo)){
                            JsonArray JsonArrayTags = jsonObject.get("result").getAsJsonObject().get("tags").getAsJsonArray();
                            if(JsonArrayTags !=null && JsonArrayTags.size()>0 ){
                                // A fresh set for each response, so duplicate ids collapse into
                                // one and tags from an earlier response are replaced.
                                tags =new HashSet<String>();
                                for(int i=0;i<JsonArrayTags.size();i++){
                                    member_lv_id = JsonArrayTags.get(i).getAsJsonObject().get("id").getAsString();
                                    LogUtil.d("logcat", "member_lv_id=" + member_lv_id);
                                    tags.add(member_lv_id);
                                }
                            }
                            // Also sent when the tags array is empty; the message then carries
                            // whatever tags already held, which is null on the first call.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,tags));
                        }
                    }
                }
                @Override
                public void onFailure(HttpError error) {
                    super.onFailure(error);
                    LogUtil.d("logcat", "get_memberlv.onFailure=" + error.getMessage());
                }
            });
        }
    }

    private void getCrashData() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    private void initData() {
        mZoadiac = new HashMap<String, Integer>();
        mIndex = new HashMap<String, Integer>();
        // The bound of 12 matches the length of both arrays.
        for (int i = 0; i < 12; i++) {
            mZoadiac.put(zodiacs[i], zodiacIcons[i]);
            mIndex.put(zodiacs[i], i);
        }
    }

    /**
     * Starts the photo and upload services, then runs the hardcoded data import on its own thread.
     */
    private void initService() {
        // 启动获取用户照片数据服务
        Intent userPhotoService = new Intent(this, UserPhotoService.class);
        startService(userPhotoService);

        // 启动检查未上传作品、上传未成功作品服务
        Intent uploadService = new Intent(this, UploadWorkService.class);
        startService(uploadService);

        // 导入硬编码数据
        new HardCodedJson2DB().start();
    }

    /**
     * Any exception, such as a missing package entry, is only logged as a warning, so startup goes
     * on.
     */
    private void printAppInfo() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            PackageInfo packageInfo = AndroidUtils.getPackageInfo(this);

            GLog.i("AppInfo", "****** AppInfo ******");
            GLog.i("AppInfo", " PackageName: " + packageInfo.packageName);
            GLog.i("AppInfo", " VersionCode: " + packageInfo.versionCode);
            GLog.i("AppInfo", " VersionName: " + packageInfo.versionName);
            GLog.i("AppInfo", " ScreenSize: "
                    + AndroidUtils.getScreenWidth(this) + "x"
                    + AndroidUtils.getScreenHeight(this));
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // The channel line is logged only when the manifest has metadata and that metadata
                // contains the key.
                if (bundle.containsKey("UMENG_CHANNEL")) {
                    GLog.i("AppInfo", " UmengChannel: "
                            + bundle.getString("UMENG_CHANNEL"));
                }
            }
            GLog.i("AppInfo", "*********************");
        } catch (Exception e) {
            GLog.w("AppInfo", "printAppInfo error", e);
        }
    }

    /**
     * 清除登录用户信息
     */
    public void clearConfig() {
        // Clears the login, temporary login and default address from memory and Config; unlike
        // setLoginData(null), it leaves the access_token header and the push alias as they are.
        mLoginData = null;
        tempLoginData = null;
        mDefaultAddress = null;
        Config.remove("config_login_user");
        Config.remove("config_temp_user");
        Config.remove("default_address_cache");
    }

    /**
     * 获取登录后用户信息
     *
     * @return LoginData
     */
    public LoginData getLoginData() {
        // The first call decodes the Config JSON; when nothing is stored, it returns null and the
        // next call reads Config again.
        if (mLoginData == null) {
            String userStr = Config.getString("config_login_user");
            if (StringUtils.isNotEmpty(userStr)) {
                mLoginData = GsonUtils.fromJson(userStr, LoginData.class);
            }
        }
        return mLoginData;
    }

    public LoginData getTempLoginData() {
        if (tempLoginData == null) {
            String userStr = Config.getString("config_temp_user");
            if (StringUtils.isNotEmpty(userStr)) {
                tempLoginData = GsonUtils.fromJson(userStr, LoginData.class);
            }
        }
        return tempLoginData;
    }

    /**
     * 保存登录用户信息
     */
    public void setLoginData(LoginData loginData) {
        // A non-null login is persisted, its token goes into the access_token header and its
        // account id becomes the push alias, so its account info must not be null. Null removes
        // the cache, blanks the header and resets the alias to "default".
        mLoginData = loginData;
        if (loginData != null) {
            Config.putString("config_login_user",
                    GsonUtils.toJson(loginData));
            // add access token to request header
            HttpFactory.getHttpService().addHeader("access_token",
                    loginData.getToken());
            setJPushAudience(loginData.getAccountinfo().getId());
        } else {
            setJPushAudience(null);
            Config.remove("config_login_user");
            HttpFactory.getHttpService().addHeader("access_token", "");
        }
    }

    public void setTempLoginData(LoginData tempLoginData) {
        this.tempLoginData = tempLoginData;
        if (tempLoginData != null) {
            Config.putString("config_temp_user",
                    GsonUtils.toJson(tempLoginData));
        } else {
            Config.remove("config_temp_user");
        }
    }

    /**
     * 判断用户是否已登录
     */
    public boolean isLogined() {
        // Logged in means a stored login exists and its token is non-empty.
        return getLoginData() != null
                && StringUtils.isNotEmpty(getLoginData().getToken());
    }

    public boolean isTempMemberExist() {
        return getTempLoginData() != null
                && StringUtils.isNotEmpty(getTempLoginData().getToken(),
                getTempLoginData().getAccountinfo().getId());
    }

    /**
     * 初始化httpService
     */
    private void initHttp() {
        // Https.init runs before any header is added. The token header is restored from the stored
        // login, so a session saved before a restart keeps sending its token.
        Https.init();
        HttpFactory.getHttpService().addHeader("app_platform",
                "android");
        HttpFactory.getHttpService().addHeader("app_os_version",
                Build.VERSION.SDK_INT + "");
        HttpFactory.getHttpService().addHeader(
                "app_version",
                AndroidUtils
                        .getAppVersionCode(this) + "");
        HttpFactory.getHttpService().addHeader(
                "app_secret",
                "");
        if (isLogined()) {
            String tokenString = getLoginData().getToken();
            HttpFactory.getHttpService().addHeader("access_token",
                    tokenString);
            logger.i("X-USER-ID" + "=" + getLoginData().getAccountinfo().getId());
        }

    }

    /**
     * Returns true and shows the login prompt on the given activity when no one is logged in;
     * otherwise returns false and shows nothing.
     */
    public boolean isAccountNotValid(final Activity mContext) {
        boolean isAccountNotValid = false;
        if (!AppContext.me().isLogined()) {
            remindLoginDialog(mContext);
            isAccountNotValid = true;
        }
        return isAccountNotValid;
    }

    private void remindLoginDialog(final Activity mContext) {
        // Only the right button acts, opening LoginActivity from the calling activity; the other
        // two callbacks do nothing.
        TipDialog tipDialog = new TipDialog(mContext,
                new TipDialog.TipDialogListener() {
                    @Override
                    public void clickR() {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void clickM() {
                    }

                    @Override
                    public void clickL() {
                    }
                }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        tipDialog.setBtnContent("取消", "马上登录");
        tipDialog.setMessage("您没有登录，请登录后再操作");
    }

    /**
     * 设置极光push的别名
     */
    private void setJPushAudience(String alias) {
        // A null or empty alias falls back to "default".
        if (StringUtils.isNotEmpty(alias)) {
            logger.d("alias:" + alias);
            JPushAliasHandler.getInstance().setAlias(alias);
            logger.d("JPushAliasHandler.getInstance().getAlias():"
                    + JPushAliasHandler.getInstance().getAlias());
        } else {
            JPushAliasHandler.getInstance().setAlias("default");
            logger.e("alias is null");
        }
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setIsUploading(boolean isUploading) {
        this.isUploading = isUploading;
    }



    /**
     * When the list is null or empty, it is replaced with a new empty list and
     * HCLocationPhotosService is started. The empty list is returned right away and is filled
     * later through resetSysImageInfoList, so each call made while it is still empty starts the
     * service again.
     */
    public List<SysImageInfo> getSysImageInfoList() {
        if (CollectionUtils.isEmpty(mSysImageInfoList)) {
            mSysImageInfoList = new ArrayList<SysImageInfo>();
            Intent intent = new Intent(this, HCLocationPhotosService.class);
            startService(intent);
        }
        return mSysImageInfoList;
    }

    public void resetSysImageInfoList(List<SysImageInfo> sysImageInfoList) {
        if (mSysImageInfoList == null) {
            mSysImageInfoList = new ArrayList<SysImageInfo>();
        }
        // Appends to the list instead of replacing it; to replace, call cleanSysImageInfoList
        // first.
        mSysImageInfoList.addAll(sysImageInfoList);
    }

    public void cleanSysImageInfoList() {
        if (mSysImageInfoList == null) {
            mSysImageInfoList = new ArrayList<SysImageInfo>();
        }
        mSysImageInfoList.clear();
    }

    /**
     * Decodes the cached JSON only while no address is held in memory; an empty cache returns
     * null.
     */
    public Address getDefaultAddress() {
        if (mDefaultAddress == null) {
            String cache = Config
                    .getString("default_address_cache");
            if (StringUtils.isNotEmpty(cache)) {
                // convert cache data to Address
                mDefaultAddress = GsonUtils.fromJson(cache, Address.class);
            }
        }
        return mDefaultAddress;
    }

    public void setDefaultAddress(Address mAddress) {
        this.mDefaultAddress = mAddress;
        // The address is written through to Config as JSON, so it survives a restart.
        Config.putString("default_address_cache",
                GsonUtils.toJson(mAddress));
    }

    public void cleanAddressInfo() {
        this.mDefaultAddress = null;
        // Writes an empty string, which getDefaultAddress treats as no cached address.
        Config.putString("default_address_cache", "");
    }

    public List<Area> getAreaList() {
        // Parsed from Config once; if the parse gives null, later calls parse again.
        if (mAreaList == null) {
            String jsonString = Config.getString("config_area_info_list");
            Type type = new TypeToken<List<Area>>() {
            }.getType();
            mAreaList = GsonUtils.fromJson(jsonString, type);
        }
        return mAreaList;
    }

    /**
     * Stores the raw JSON first and then parses it, so the cache and memory hold the same list.
     */
    public void setAreaList(String jsonString) {
        Config.putString("config_area_info_list", jsonString);
        Type type = new TypeToken<List<Area>>() {
        }.getType();
        mAreaList = GsonUtils.fromJson(jsonString, type);
    }

    public TemplateHelper getTemplateHelper() {
        return mTemplateHelper;
    }

    public void clearTemplateHelper() {
        mTemplateHelper = null;
    }

    /**
     * Any previous helper is destroyed first. The new one is bound to the activity that is current
     * now, then create runs, then the user photos are set.
     */
    public void initTemplateHelper(Goods goods, Template template, Work work,
                                   List<UserPhoto> userPhotoList) {
        if (mTemplateHelper != null) {
            mTemplateHelper.destroyAll();
        }
        mTemplateHelper = new TemplateHelper(AppManager.getInstance()
                .currentActivity());
        mTemplateHelper.create(goods, template, work);

        mTemplateHelper.setUserPhoto(userPhotoList);
    }

    /**
     * Needs initTemplateHelper to have run first. A failure in build is only logged, and
     * initPageViews still runs after it.
     */
    public void buildTemplateHelper(float targetWidth, float targetHeight,
                                    boolean isEditMode) {
        mTemplateHelper.setWidth(targetWidth);
        mTemplateHelper.setHeight(targetHeight);
        mTemplateHelper.setEditMode(isEditMode);
        try {
            mTemplateHelper.build();
        } catch (Exception e) {
            logger.e("setTemplateHelper build()", e);
        }

        mTemplateHelper.initPageViews();
    }

    public Map<String, Integer> getZodiacMap() {
        return mZoadiac;
    }

    public Map<String, Integer> getIndexMap() {
        return mIndex;
    }
    //为设备设置标签
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_SET_ALIAS passes the message's tag set to push with a null alias argument and
            // reports through mAliasCallback.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtil.d("logcat", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mAliasCallback);
                    break;

                default:
                    Log.i("logcat", "Unhandled msg - " + msg.what);
            }
        }
    };
    /**
     * Code 0 is logged as success; 6002 is a timeout and re-posts the same tags to mHandler; any
     * other code is logged as an error.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtil.i("logcat", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtil.i("logcat", logs);
                    // 1000 * 60 = 60,000 ms. Each new timeout schedules another retry, with no
                    // limit on how many.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, tags), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtil.e("logcat", logs);
            }

        }

    };

}
