// Stand-in for the Aliyun OSS Android SDK: an error answered by the server.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String errorCode;
    private final String requestId;
    private final String hostId;
    private final String rawMessage;

    public ServiceException(int statusCode, String message, String errorCode, String requestId,
                            String hostId, String rawMessage) {
        super("[StatusCode]: " + statusCode + " [Message]: " + message);
        this.errorCode = errorCode;
        this.requestId = requestId;
        this.hostId = hostId;
        this.rawMessage = rawMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHostId() {
        return hostId;
    }

    /** The body of the error answer as received. */
    public String getRawMessage() {
        return rawMessage;
    }
}
