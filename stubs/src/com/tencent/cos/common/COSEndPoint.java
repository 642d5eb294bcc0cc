// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): the region whose
// upload host the client sends to.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_GZ("gz");

    final String region;

    COSEndPoint(String region) {
        this.region = region;
    }

    /**
     * The upload host of the region.
     */
    public String host() {
        return region + ".file.myqcloud.com";
    }
}
