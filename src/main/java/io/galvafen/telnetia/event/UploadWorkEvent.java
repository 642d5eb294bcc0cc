package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Work;

/**
 * Asks UploadWorkService to save and upload a work. Every poster has just changed the work, so
 * hasChange is true; the service skips the upload when it is false.
 */
public class UploadWorkEvent {

    private Work work;
    private boolean hasChange;

    public UploadWorkEvent(Work work) {
        this.work = work;
        this.hasChange = true;
    }

    public Work getWork() {
        return work;
    }

    public boolean isHasChange() {
        return hasChange;
    }
}
