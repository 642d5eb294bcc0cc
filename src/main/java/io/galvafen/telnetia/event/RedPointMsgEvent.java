package io.galvafen.telnetia.event;

/**
 * Shows or hides the message badge. countMsg is the number of unread messages, 0 when not given.
 */
public class RedPointMsgEvent {

    private boolean isShow;
    private int countMsg;

    public RedPointMsgEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public RedPointMsgEvent(boolean isShow, int countMsg) {
        this.isShow = isShow;
        this.countMsg = countMsg;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getCountMsg() {
        return countMsg;
    }
}
