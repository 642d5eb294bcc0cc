package io.galvafen.telnetia.event;

import io.galvafen.telnetia.entity.Address;

/**
 * The address just saved by the add-address page.
 */
public class UpdateAddressEvent {

    private Address address;

    public UpdateAddressEvent(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
