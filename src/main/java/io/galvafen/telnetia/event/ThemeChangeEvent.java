package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Work;

/**
 * The work whose theme (template info) was changed, so its editor reloads the pages.
 */
public class ThemeChangeEvent {

    private Work work;

    public ThemeChangeEvent(Work work) {
        this.work = work;
    }

    public Work getWork() {
        return work;
    }
}
