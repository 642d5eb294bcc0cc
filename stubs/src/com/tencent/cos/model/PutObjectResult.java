// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central): where an uploaded file
// can be read back.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {

    public String access_url;
    public String resource_path;
    public String url;
}
