package io.galvafen.telnetia.event;

/**
 * The new text for the text element with this id.
 */
public class TextChangeEvent {

    private String id;
    private String text;

    public TextChangeEvent(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
