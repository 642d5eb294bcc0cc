package io.galvafen.telnetia.event;

/**
 * Carries the position of the cancelled order in the receiver's order list.
 */
public class CancelOrderEvent {

    private int orderIndex;

    public CancelOrderEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
