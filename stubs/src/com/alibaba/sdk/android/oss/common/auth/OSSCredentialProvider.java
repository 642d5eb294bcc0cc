// Stand-in for the Aliyun OSS Android SDK: where the client gets its access
// credentials. This stand-in signs no requests, so it asks the provider for nothing.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
