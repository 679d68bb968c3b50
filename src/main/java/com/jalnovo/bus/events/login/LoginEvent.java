/*
 * Mutable event whose single field reports whether login succeeded.
 */
package com.jalnovo.bus.events.login;

/**
 * 登录结束时发出的事件
 */
public class LoginEvent {
    public boolean success;
}
