/*
 * Turns the asynchronous UserModule.getOSSToken request into a blocking call that hands temporary
 * OSS credentials to the OSS client. The request's callbacks fill a one-slot holder and release a
 * latch. The calling thread waits on that latch, then returns the token or throws. Each call makes
 * a fresh request, and no token is cached here.
 */
package io.galvafen.telnetia.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.galvafen.telnetia.module.UserModule;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * OSS的STS临时凭证：OSS客户端在上传线程里需要凭证时，向服务器(upload/oss_token)取一份
 */
public class STSGetter extends OSSFederationCredentialProvider {

    private static final Logger logger = LoggerFactory.getLogger(STSGetter.class);

    /**
     * 取不到时抛出ClientException，本次上传按失败处理
     */
    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        // One-element array, so the anonymous listener can store the token while the local stays
        // effectively final. It stays null unless onSuccess parses a response.
        final OSSFederationToken[] token = new OSSFederationToken[1];
        final CountDownLatch latch = new CountDownLatch(1);
        UserModule.getOSSToken(new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                JsonObject result = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("result");
                token[0] = new OSSFederationToken(result.get("AccessKeyId").getAsString(),
                        result.get("AccessKeySecret").getAsString(),
                        result.get("SecurityToken").getAsString(),
                        result.get("Expiration").getAsString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                latch.countDown();
            }
        });
        try {
            // Waits at most 15 seconds. A timeout only makes await return false, which is ignored
            // because the null check below covers that case. The latch also makes the token
            // written before countDown visible here.
            latch.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.w("interrupted while getting oss token", e);
        }
        // A timeout, an interruption or a request that produced no token all end here as a
        // ClientException.
        if (token[0] == null) {
            throw new ClientException("failed to get oss token");
        }
        return token[0];
    }
}
