package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Work;

/**
 * Posted by WorkDao after a work was saved. Receivers refresh their copy, e.g. the cover.
 */
public class WorkChangeEvent {

    private Work work;

    public WorkChangeEvent(Work work) {
        this.work = work;
    }

    public Work getWork() {
        return work;
    }
}
