/*
 * Immutable event that carries the account ID of the user who was unfollowed.
 */
package com.jalnovo.bus.event.user;

/**
 * 取消关注一个用户时发出的事件
 */
public class UserCancelAttendEvent {
    private int accountId;

    public UserCancelAttendEvent(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }
}
