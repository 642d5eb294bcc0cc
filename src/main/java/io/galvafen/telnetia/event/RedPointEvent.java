package io.galvafen.telnetia.event;

/**
 * Shows or hides the red point of one tab. index 0 is the works tab, 1 the navigation button.
 */
public class RedPointEvent {

    private boolean isShow;
    private int index;

    public RedPointEvent(boolean isShow, int index) {
        this.isShow = isShow;
        this.index = index;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getIndex() {
        return index;
    }
}
