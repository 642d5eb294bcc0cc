// Stand-in for the Tencent COS v4 upload SDK (not served by Maven Central). putObject sends the
// file's bytes in one HTTP PUT to http://<region host>/files/v2/<appid>/<bucket><cosPath>, with the
// signature in the Authorization header, on a thread of its own; the bucket answers with JSON
// {code, message, data:{access_url, resource_path, url}}. Here the region host is the local
// stand-in server (stubs/hosts).
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the whole file into memory, sends it, then reports through the request's listener:
 * onProgress once with the full size after the body is written, then onSuccess when the status is
 * below 400 and the JSON code is 0. Otherwise onFailed gets the JSON code, or minus the HTTP
 * status when there is none, or code -1 with the exception's text; onCancel is never called.
 */
public class COSClient {

    private final String appid;
    private final COSClientConfig config;

    public COSClient(Context context, String appid, COSClientConfig config, String persistenceId) {
        this.appid = appid;
        this.config = config;
    }

    public void putObject(final PutObjectRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                put(request);
            }
        }).start();
    }

    private void put(PutObjectRequest request) {
        COSResult failure = new COSResult();
        HttpURLConnection connection = null;
        try {
            File file = new File(request.getSrcPath());
            byte[] bytes = read(new FileInputStream(file));
            String url = "http://" + config.endPoint.host() + "/files/v2/" + appid + "/" + request.getBucket()
                    + (request.getCosPath().startsWith("/") ? "" : "/") + request.getCosPath();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", request.getSign());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            request.getListener().onProgress(request, bytes.length, bytes.length);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject answer = new JSONObject(new String(read(in), "UTF-8"));
            if (status < 400 && answer.optInt("code", -1) == 0) {
                JSONObject data = answer.getJSONObject("data");
                PutObjectResult result = new PutObjectResult();
                result.code = 0;
                result.msg = answer.optString("message");
                result.access_url = data.optString("access_url");
                result.resource_path = data.optString("resource_path");
                result.url = data.optString("url");
                request.getListener().onSuccess(request, result);
                return;
            }
            failure.code = answer.optInt("code", -status);
            failure.msg = answer.optString("message");
        } catch (Exception e) {
            failure.code = -1;
            failure.msg = String.valueOf(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        request.getListener().onFailed(request, failure);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
