/*
 * Marker event with no fields, used to signal a login.
 */
package io.telnetia.jianyin.event;

/**
 * 登录事件
 */
public class LoginEvent {

    public LoginEvent() {
    }
}
