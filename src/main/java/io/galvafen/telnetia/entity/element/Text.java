package io.galvafen.telnetia.entity.element;

/**
 * Text element. type selects what fills it (0 plain text, 19 hidden when empty, ...), format is
 * the "{n}" pattern the value is put into. isEdit 1 lets the user edit it, up to maxChar
 * characters. Only text is copied into json.
 */
public class Text extends Common {

    private int type;
    private String text;
    private String format;
    private String color;
    private String bgcolor;
    private float size;
    private int lines;
    private boolean bold;
    private String align;
    private int isEdit;
    private String maxChar;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        this.setProperty("text", text);
    }

    public String getFormat() {
        return format;
    }

    public String getColor() {
        return color;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public float getSize() {
        return size;
    }

    public int getLines() {
        return lines;
    }

    public boolean isBold() {
        return bold;
    }

    public String getAlign() {
        return align;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public String getMaxChar() {
        return maxChar;
    }

    @Override
    public String toString() {
        return "Text{" +
                "type=" + type +
                ", text='" + text + '\'' +
                ", format='" + format + '\'' +
                ", color='" + color + '\'' +
                ", bgcolor='" + bgcolor + '\'' +
                ", size=" + size +
                ", lines=" + lines +
                ", bold=" + bold +
                ", align='" + align + '\'' +
                ", isEdit=" + isEdit +
                ", maxChar='" + maxChar + '\'' +
                '}' + super.toString();
    }
}
