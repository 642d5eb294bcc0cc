// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): how an upload went.
// The calls come from the upload's own thread.
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener {

    void onSuccess(COSRequest cosRequest, COSResult cosResult);

    void onFailed(COSRequest cosRequest, COSResult cosResult);

    void onProgress(COSRequest cosRequest, long currentSize, long totalSize);

    void onCancel(COSRequest cosRequest, COSResult cosResult);
}
