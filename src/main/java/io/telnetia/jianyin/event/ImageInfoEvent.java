/*
 * Event object that carries a list of ImageSqlInfo records from the sender to whoever receives it.
 */
package io.telnetia.jianyin.event;

import java.util.List;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public class ImageInfoEvent {

    private List<ImageSqlInfo> userinfo;

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getUserinfo.
     */
    public ImageInfoEvent(List<ImageSqlInfo> userinfo) {
        this.userinfo = userinfo;
    }

    public List<ImageSqlInfo> getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(List<ImageSqlInfo> userinfo) {
        this.userinfo = userinfo;
    }
}
