// Stand-in for the Aliyun OSS Android SDK: the server's answer to an upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {

    private final String eTag;
    private final String requestId;
    private final String serverCallbackReturnBody;

    public PutObjectResult(String eTag, String requestId, String serverCallbackReturnBody) {
        this.eTag = eTag;
        this.requestId = requestId;
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The body of the answer. */
    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
