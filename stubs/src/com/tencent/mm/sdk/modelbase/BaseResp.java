// Stand-in for the WeChat open SDK (not served by Maven Central): WeChat's answer to a request of
// this app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 success, -2 cancelled by the user, -4 denied. */
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /** The kind of request answered, e.g. 1 for a sign-in. */
    public abstract int getType();
}
