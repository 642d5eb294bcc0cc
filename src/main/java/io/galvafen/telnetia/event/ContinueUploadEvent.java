/*
 * Holds one Sense object, which is set at construction and can be replaced through its setter
 * without any checks.
 */
package io.galvafen.telnetia.event;

import io.galvafen.telnetia.bean.Sense;

public class ContinueUploadEvent {
    public ContinueUploadEvent(Sense sense) {
        this.sense = sense;
    }

    public Sense getSense() {
        return sense;
    }

    public void setSense(Sense sense) {
        this.sense = sense;
    }

    private Sense sense;
}
