// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): the client's settings.
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSClientConfig {

    COSEndPoint endPoint = COSEndPoint.COS_GZ;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }
}
