/*
 * Extends BaseDTO with a result field holding TemplateBgData, with a getter, a setter and
 * toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.TemplateBgData;

public class TemplateBgDTO extends BaseDTO {

	private TemplateBgData result;

	public TemplateBgData getResult() {
		return result;
	}
	public void setResult(TemplateBgData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "TemplateBgDTO{" +
				"result=" + result +
				'}';
	}
}
