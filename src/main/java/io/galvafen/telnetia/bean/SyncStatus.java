package io.galvafen.telnetia.bean;

/**
 * When upload photo with order sync to server
 */
public enum SyncStatus {

    /**
     * not start.
     */
    NOT,
    /**
     * success.
     */
    OK,
    /**
     * fail.
     */
    FAIL
}
