/*
 * Five upload states: NOT, OK, NETWORK_ERROR, WAIT_WIFI and ERROR.
 */
package io.galvafen.telnetia.bean;

public enum UploadStatus {
    NOT,
    OK,
    NETWORK_ERROR,
    WAIT_WIFI,
    ERROR
}
