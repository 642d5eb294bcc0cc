package io.galvafen.telnetia.dto;

/**
 * The reply envelope every DTO shares: error is the code ("0" on success), msg its message. The
 * screens treat a reply as good only when msg is exactly "成功".
 */
public class BaseDTO {

    private String error;
    private String msg;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
