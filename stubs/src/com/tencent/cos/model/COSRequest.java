// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): a request to the
// bucket, signed with the signature the app's backend gives out.
package com.tencent.cos.model;

public class COSRequest {

    String bucket;
    String cosPath;
    String sign;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSign() {
        return sign;
    }
}
