package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.bean.LoginData;

/**
 * Response wrapper of a login: result holds the account info and the token.
 */
public class LoginDTO extends BaseDTO {

    private LoginData result;

    public LoginData getResult() {
        return result;
    }
}
