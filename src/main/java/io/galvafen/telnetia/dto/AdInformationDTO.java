/*
 * Extends BaseDTO with a result field holding an AdInformationData, with a getter, a setter and
 * toString.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.AdInformationData;

public class AdInformationDTO extends BaseDTO {

	private AdInformationData result;

	public AdInformationData getResult() {
		return result;
	}

	public void setResult(AdInformationData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "AdInfoDTO{" +
				"result=" + result +
				'}';
	}
}
