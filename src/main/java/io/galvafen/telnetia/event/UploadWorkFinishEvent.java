/*
 * Reports that an upload of a Work has ended. It holds the work, whether the upload succeeded, and
 * whether an upload task is current, and all three can be changed through setters.
 */
package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Work;

public class UploadWorkFinishEvent {

    private Work work;

    private boolean isSuccess;

    private boolean hasUploadTask;//当前有没有上传任务

    public UploadWorkFinishEvent(Work work, boolean isSuccess, boolean hasUploadTask) {
        this.work = work;
        this.isSuccess = isSuccess;
        this.hasUploadTask = hasUploadTask;
    }

    public Work getWork() {
        return work;
    }

    public void setWork(Work work) {
        this.work = work;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * This setter's name differs from the field's name, but it writes isSuccess, which isSuccess()
     * reads back.
     */
    public void setIsSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isHasUploadTask() {
        return hasUploadTask;
    }

    public void setHasUploadTask(boolean hasUploadTask) {
        this.hasUploadTask = hasUploadTask;
    }
}
