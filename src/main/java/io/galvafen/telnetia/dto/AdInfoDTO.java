/*
 * Extends BaseDTO with a result field holding an AdInfoData, which toString prints.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.AdInfoData;

public class AdInfoDTO extends BaseDTO {

	private AdInfoData result;

	public AdInfoData getResult() {
		return result;
	}

	public void setResult(AdInfoData result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "AdinfoDTO{" +
				"result=" + result +
				'}';
	}
}
