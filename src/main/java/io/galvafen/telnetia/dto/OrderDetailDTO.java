/*
 * Unlike most of its siblings, this does not extend BaseDTO; it implements Serializable and holds
 * only an OrderDetailResult.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.OrderDetailResult;

import java.io.Serializable;

public class OrderDetailDTO implements Serializable {
	private OrderDetailResult result;

	public OrderDetailResult getResult() {
		return result;
	}

	public void setResult(OrderDetailResult result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "OrderDetailDTO{" +
				"result=" + result +
				'}';
	}
}
