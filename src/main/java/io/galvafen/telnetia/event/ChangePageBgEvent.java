package io.galvafen.telnetia.event;

import io.galvafen.telnetia.template.PageType;

/**
 * A new page background for every page of the given type: the display URL and the print URL.
 */
public class ChangePageBgEvent {

    private PageType type;
    private String bgUrl;
    private String printUrl;

    public ChangePageBgEvent(PageType type, String bgUrl, String printUrl) {
        this.type = type;
        this.bgUrl = bgUrl;
        this.printUrl = printUrl;
    }

    public PageType getType() {
        return type;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getPrintUrl() {
        return printUrl;
    }
}
