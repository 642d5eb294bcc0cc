// Stand-in for the Aliyun OSS Android SDK: the client. It PUTs the file's bytes over plain HTTP to
// http://<bucket>.<endpoint>/<objectKey> (the host name is resolved as usual, so a hosts file can
// point it at a local server). Requests are not signed: the credential provider is not asked.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSClient implements OSS {

    private final String endpoint;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    /**
     * endpoint is a host name without scheme, e.g. "oss-cn-hangzhou.aliyuncs.com".
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.conf = conf;
        this.executor = Executors.newFixedThreadPool(conf.getMaxConcurrentRequest(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "oss-upload");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PutObjectResult result = null;
                ClientException clientException = null;
                ServiceException serviceException = null;
                // Only failures without an answer from the server are tried again.
                for (int attempt = 0; attempt <= conf.getMaxErrorRetry(); attempt++) {
                    try {
                        result = putObject(request);
                        break;
                    } catch (ClientException e) {
                        clientException = e;
                    } catch (ServiceException e) {
                        serviceException = e;
                        clientException = null;
                        break;
                    }
                }
                if (result != null) {
                    completedCallback.onSuccess(request, result);
                } else {
                    completedCallback.onFailure(request, clientException, serviceException);
                }
            }
        });
    }

    private PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + request.getBucketName() + "." + endpoint + "/" + request.getObjectKey());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(conf.getConnectionTimeout());
            connection.setReadTimeout(conf.getSocketTimeout());
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            long totalSize = file.length();
            connection.setFixedLengthStreamingMode(totalSize);
            sendFile(request, file, totalSize, connection.getOutputStream());

            int statusCode = connection.getResponseCode();
            InputStream body = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = body == null ? "" : readText(body);
            if (statusCode / 100 != 2) {
                // The server's error answer is XML: <Error><Code/><Message/><RequestId/><HostId/></Error>
                throw new ServiceException(statusCode, element(text, "Message"), element(text, "Code"),
                        element(text, "RequestId"), element(text, "HostId"), text);
            }
            return new PutObjectResult(connection.getHeaderField("ETag"),
                    connection.getHeaderField("x-oss-request-id"), text);
        } catch (IOException e) {
            throw new ClientException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void sendFile(PutObjectRequest request, File file, long totalSize, OutputStream out)
            throws IOException {
        OSSProgressCallback<PutObjectRequest> progressCallback = request.getProgressCallback();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long currentSize = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                currentSize += count;
                if (progressCallback != null) {
                    progressCallback.onProgress(request, currentSize, totalSize);
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The text of the first <name> element, or null. */
    private static String element(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        return xml.substring(start + name.length() + 2, end);
    }
}
