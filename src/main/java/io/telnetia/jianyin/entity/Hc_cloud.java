package io.telnetia.jianyin.entity;

import java.io.Serializable;

/**
 * The account on the app's own backend: sign is sent with every call that needs a login.
 */
public class Hc_cloud implements Serializable {
    private String sign;
    private String global_user_id;
    private String mobile;

    public String getSign() {
        return sign;
    }

    public String getGlobal_user_id() {
        return global_user_id;
    }

    public String getMobile() {
        return mobile;
    }
}
