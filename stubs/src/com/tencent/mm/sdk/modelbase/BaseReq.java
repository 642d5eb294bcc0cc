// Stand-in for the WeChat open SDK (not served by Maven Central): a request from WeChat. No WeChat
// client exists here, so none is ever made; only the type is needed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
