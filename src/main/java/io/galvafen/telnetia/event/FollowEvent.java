package io.galvafen.telnetia.event;

/**
 * The page position selected in an edit-mode pager, and the card type ("photocard" or "postcard")
 * whose pager should follow it.
 */
public class FollowEvent {

    private int position;
    private String type;

    public FollowEvent(int position, String type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
