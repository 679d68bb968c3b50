/*
 * Mutable event whose single field reports whether a third-party login succeeded.
 */
package com.jalnovo.bus.events.login;

/**
 * 第三方登录(QQ,微信,微博)的结果
 */
public class LoginResultEvent {
    public boolean success;
}
