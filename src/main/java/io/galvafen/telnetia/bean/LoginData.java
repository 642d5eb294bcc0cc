/*
 * Groups the result of a login: the account identifier used, the Account entity returned and the
 * token, each set and read through plain accessors.
 */
package io.galvafen.telnetia.bean;

import io.galvafen.telnetia.entity.Account;

public class LoginData {
	private String loginAccount;
	private Account accountinfo;
	private String token;

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public Account getAccountinfo() {
		return accountinfo;
	}

	public void setAccountinfo(Account accountinfo) {
		this.accountinfo = accountinfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		// Omits loginAccount; only accountinfo and token are printed.
		return "LoginData{" +
				"accountinfo=" + accountinfo +
				", token='" + token + '\'' +
				'}';
	}
}
