/*
 * Extends BaseDTO with a result field holding an Address, which toString prints.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.Address;

public class AddressDTO extends BaseDTO {
	private Address result;

	public Address getResult() {
		return result;
	}

	public void setResult(Address result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "AddressDTO{" +
				"result=" + result +
				'}';
	}
}
