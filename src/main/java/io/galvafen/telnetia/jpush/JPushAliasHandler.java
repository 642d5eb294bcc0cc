/*
 * Keeps one Handler that registers this device's JPush alias and retries it. On timeout code 6002
 * it re-sends the request after 60 seconds. On success it marks the logged-in account's alias as
 * set. register must supply a Context before setAlias runs, since that static context is what goes
 * to JPushInterface.
 */
package io.galvafen.telnetia.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.Set;

/**
 * 极光推送设置别名
 *
 */
public class JPushAliasHandler extends Handler {

    private static JPushAliasHandler mJPushAliasHandler;

    private String alias;
    private static Context mContext;

    private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());


    //设置别名
    private final int MSG_SET_ALIAS = 1001;

    private final int CALL_BACK_SUCCESS = 0;

    private final int REQUEST_TIME_OUT = 6002;

    private final int TIME_OUT = 60 * 1000;// 毫秒

    public static void register(Context context){
        mContext = context;
    }

    public static JPushAliasHandler getInstance(){
        if(mJPushAliasHandler==null){
            // The Handler binds to the Looper of the thread that first calls getInstance, which
            // must therefore have one. Creation is not synchronized.
            mJPushAliasHandler = new JPushAliasHandler();
        }
        return mJPushAliasHandler;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        // The alias is stored so that a delayed retry sends the same value.
        this.alias = alias;
        JPushInterface.setAlias(mContext, alias, aliasCallback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_SET_ALIAS:
                logger.d("Set alias in hander.");
                // The retry reads the alias field, not the message object, so a newer setAlias
                // value replaces the one queued with the message.
                JPushInterface.setAlias(mContext, alias, aliasCallback);
                break;

            default:
                logger.i("Unhandled msg = " + msg.what);
        }
    }

    TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch (code) {
                case CALL_BACK_SUCCESS:
                    logger.d("Set alias success");
                    LoginData data = AppContext.me().getLoginData();
                    if(data!=null){
                        data.getAccountinfo().setAliasSuccess(true);
                    }
                    break;

                case REQUEST_TIME_OUT:
                    logger.d("Failed to set alias due to timeout. Try again after 60s.");
                    // The message goes to this handler's own queue, so handleMessage runs the
                    // retry on the Looper thread after TIME_OUT.
                    sendMessageDelayed(obtainMessage(MSG_SET_ALIAS, JPushAliasHandler.this.alias), TIME_OUT);
                    break;

                default:
                    logger.e("Failed with errorCode = " + code);
            }
        }

    };
}
