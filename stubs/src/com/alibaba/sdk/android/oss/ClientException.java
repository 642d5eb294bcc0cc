// Stand-in for the Aliyun OSS Android SDK: a request that failed on this side
// (file or network), with no answer from the server.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(Throwable cause) {
        super(cause);
    }
}
