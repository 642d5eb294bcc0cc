/*
 * A work's local state is either LOCKED or FREE, nothing else.
 */
package io.galvafen.telnetia.bean;

public enum WorkLocalStatus {
    LOCKED,
    FREE
}
