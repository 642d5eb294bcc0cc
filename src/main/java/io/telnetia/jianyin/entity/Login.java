/*
 * Serializable holder for two parts of the login response, Hc_cloud and Youzan, so the whole
 * result can be passed on as one object.
 */
package io.telnetia.jianyin.entity;

import java.io.Serializable;

public class Login implements Serializable {
    private Hc_cloud hc_cloud;
    private Youzan youzan;

    public Hc_cloud getHc_cloud() {
        return hc_cloud;
    }

    public void setHc_cloud(Hc_cloud hc_cloud) {
        this.hc_cloud = hc_cloud;
    }

    public Youzan getYouzan() {
        return youzan;
    }

    public void setYouzan(Youzan youzan) {
        this.youzan = youzan;
    }
}
