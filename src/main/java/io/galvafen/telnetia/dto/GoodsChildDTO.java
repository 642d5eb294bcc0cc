/*
 * Extends BaseDTO with a result field holding GoodsChildData, with a getter, a setter and
 * toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.GoodsChildData;

public class GoodsChildDTO extends BaseDTO {

	private GoodsChildData result;

	public GoodsChildData getResult() {
		return result;
	}
	public void setResult(GoodsChildData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "GoodsDTO{" +
				"result=" + result +
				'}';
	}
}
