/*
 * Immutable event that carries the account ID of the user who was followed.
 */
package com.jalnovo.bus.event.user;

/**
 * 关注了一个用户时发出的事件
 */
public class UserAttendEvent {
    private int accountId;

    public UserAttendEvent(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }
}
