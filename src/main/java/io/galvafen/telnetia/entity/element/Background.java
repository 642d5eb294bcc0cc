package io.galvafen.telnetia.entity.element;

/**
 * Page background. Extends Element directly, not Common: its view places itself by x, y, width
 * and height. url is the image shown, printUrl the one used for printing; both are copied into
 * json so a changed background is saved with the page.
 */
public class Background extends Element {

    private Float x;
    private Float y;
    private Float width;
    private Float height;
    private String url;
    private String printUrl;

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public Float getWidth() {
        return width;
    }

    public Float getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.setProperty("url", url);
    }

    public void setPrintUrl(String printUrl) {
        this.printUrl = printUrl;
        this.setProperty("printUrl", printUrl);
    }
}
