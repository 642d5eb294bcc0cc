package io.galvafen.telnetia.entity.element;

/**
 * Special image element. A type 3 element is visible only on the first page; visible is copied
 * into json.
 */
public class Special extends Common {

    private int type;
    private int visible;
    private String url;

    public int getType() {
        return type;
    }

    public void setVisible(int visible) {
        this.visible = visible;
        this.setProperty("visible", visible);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Special{" +
                "type=" + type +
                ", visible=" + visible +
                ", url='" + url + '\'' +
                '}' + super.toString();
    }
}
