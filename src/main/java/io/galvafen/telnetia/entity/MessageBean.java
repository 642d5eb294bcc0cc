package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * A message of the message centre. msgType is 0 for order and 1 for activity messages, isRead is
 * 1 once read, updateTime is in unix seconds.
 */
public class MessageBean implements Serializable {

    private String msgId;
    private int msgType;
    private int isRead;
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String orderId;
    private String updateTime;

    public String getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
