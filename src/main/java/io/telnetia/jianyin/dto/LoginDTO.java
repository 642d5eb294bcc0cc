/*
 * Response wrapper that exposes only its Login payload.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.Login;

public class LoginDTO {
    private int code;
    private String description;

    private Login data;

    public Login getData() {
        return data;
    }
}
