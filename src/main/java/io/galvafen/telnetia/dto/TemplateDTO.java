/*
 * Extends BaseDTO with a result field holding TemplateData, exposed through a getter and a setter
 * and printed by toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.TemplateData;

/**
 * Template List Result
 */
public class TemplateDTO extends BaseDTO {

	private TemplateData result;

	public TemplateData getResult() {
		return result;
	}

	public void setResult(TemplateData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ThemeDTO{" +
				"result=" + result +
				'}';
	}
}
