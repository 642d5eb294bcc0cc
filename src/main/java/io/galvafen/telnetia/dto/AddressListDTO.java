package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.Address;

import java.util.List;

/**
 * Response wrapper whose result holds the user's addresses.
 */
public class AddressListDTO extends BaseDTO {

    private List<Address> result;

    public List<Address> getResult() {
        return result;
    }
}
