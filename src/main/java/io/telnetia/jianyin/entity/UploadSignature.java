package io.telnetia.jianyin.entity;

/**
 * Where and with which signature an image is uploaded to COS.
 */
public class UploadSignature {
    private String appid;
    private String bucket;
    private String folder;
    private String appsign;

    public String getAppid() {
        return appid;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFolder() {
        return folder;
    }

    public String getAppsign() {
        return appsign;
    }
}
