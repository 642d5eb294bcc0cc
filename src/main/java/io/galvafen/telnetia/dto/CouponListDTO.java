/*
 * Extends BaseDTO with a result field holding a CouponList, with a getter, a setter and toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.CouponList;

public class CouponListDTO extends BaseDTO {
	private CouponList result;

	@Override
	public String toString() {
		return "CouponListDTO{" +
				"result=" + result +
				'}';
	}

	public CouponList getResult() {
		return result;
	}

	public void setResult(CouponList result) {
		this.result = result;
	}
}
