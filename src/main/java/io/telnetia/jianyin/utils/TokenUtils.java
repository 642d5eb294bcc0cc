package io.telnetia.jianyin.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 接口请求的 token：请求参数（不含 token 和 sign）拼成 key=value&key=value，末尾加上 app 的密钥，取 MD5。
 * 服务端用收到的参数按同样的规则算出 token 并比对。
 */
public class TokenUtils {

    private static final String APP_KEY = "TOKEN_KEY_PLACEHOLDER";

    /**
     * @param data 请求参数，null 值按空字符串算
     * @param sort true 时参数按名字升序拼接（服务端按此规则校验），false 时按 data 的遍历顺序
     */
    public static String getToken(Map<String, String> data, boolean sort) {
        Map<String, String> params = sort ? new TreeMap<String, String>(data) : data;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return Md5Utils.getMD5(text + APP_KEY);
    }
}
