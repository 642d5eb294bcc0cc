package io.galvafen.telnetia.bean;

/**
 * Bus event carrying a text, the balance after a withdrawal.
 */
public class BusEventData {

    private String content;

    public BusEventData(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
