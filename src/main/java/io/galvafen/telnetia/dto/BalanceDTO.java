/*
 * Extends BaseDTO with a result holding a BalanceResult, whose only field is the advance value,
 * kept as a string.
 */
package io.galvafen.telnetia.dto;

/**
 * Balance
 */
public class BalanceDTO extends BaseDTO {
	
	private BalanceResult result;
	
	public BalanceResult getResult() {
		return result;
	}
	public void setResult(BalanceResult result) {
		this.result = result;
	}
	
	@Override
	public String toString() {
		return "BalanceDTO{" +
				"result=" + result +
				'}';
	}

	/**
	 * A non-static inner class, so every instance is tied to an enclosing BalanceDTO.
	 */
	public class BalanceResult {
		private String advance;

		public String getAdvance() {
			return advance;
		}

		public void setAdvance(String advance) {
			this.advance = advance;
		}

		@Override
		public String toString() {
			return "BalanceResult{" +
					"advance='" + advance + '\'' +
					'}';
		}
	}

}
