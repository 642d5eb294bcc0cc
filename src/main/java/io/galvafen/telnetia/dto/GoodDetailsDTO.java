/*
 * Extends BaseDTO with a result field holding a Goods, which toString prints.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.Goods;

public class GoodDetailsDTO extends BaseDTO {

	private Goods result;

	@Override
	public String toString() {
		return "GoodDetailsDTO{" +
				"result=" + result +
				'}';
	}

	public Goods getResult() {
		return result;
	}

	public void setResult(Goods result) {
		this.result = result;
	}
}
