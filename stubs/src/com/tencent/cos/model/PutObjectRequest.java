// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): uploads a local file
// to cosPath in the bucket.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {

    String srcPath;
    IUploadTaskListener listener;

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }
}
