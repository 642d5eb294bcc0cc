// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): the answer of the
// bucket, code 0 on success.
package com.tencent.cos.model;

public class COSResult {

    public int code;
    public String msg;
}
