// Stand-in for the Aliyun OSS Android SDK: the end of an asynchronous request.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {

    void onSuccess(T1 request, T2 result);

    /**
     * Exactly one of the two is set: clientException for a local or network failure,
     * serviceException for an error answered by the server.
     */
    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
