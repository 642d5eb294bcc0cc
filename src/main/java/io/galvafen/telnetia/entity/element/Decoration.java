package io.galvafen.telnetia.entity.element;

/**
 * Decoration image. type tells what it marks (1 birthday balloon, 2 and 3 left and right colon
 * of a text, ...; 6 loads no image). visible is 1 when shown. urlHoliday replaces url on a
 * holiday. visible, url and remark are copied into json.
 */
public class Decoration extends Common {

    private int type;
    private int visible;
    private String url;
    private String urlHoliday;
    private String remark;

    public int getType() {
        return type;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
        this.setProperty("visible", visible);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.setProperty("url", url);
    }

    public String getUrlHoliday() {
        return urlHoliday;
    }

    public void setRemark(String remark) {
        this.remark = remark;
        this.setProperty("remark", remark);
    }

    @Override
    public String toString() {
        return "Decoration{" +
                "type=" + type +
                ", visible=" + visible +
                ", url='" + url + '\'' +
                ", urlHoliday='" + urlHoliday + '\'' +
                ", remark='" + remark + '\'' +
                '}' + super.toString();
    }
}
