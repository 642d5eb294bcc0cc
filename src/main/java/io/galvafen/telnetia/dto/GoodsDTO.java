/*
 * Extends BaseDTO with a result field holding GoodsData, which toString prints.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.GoodsData;

public class GoodsDTO extends BaseDTO {

	private GoodsData result;

	public GoodsData getResult() {
		return result;
	}
	public void setResult(GoodsData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "GoodsDTO{" +
				"result=" + result +
				'}';
	}
}
