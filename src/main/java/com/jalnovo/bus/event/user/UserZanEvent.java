/*
 * Immutable event that pairs a comment ID with whether it is now liked (true) or unliked (false).
 */
package com.jalnovo.bus.event.user;

/**
 * 给话题点赞或取消点赞时发出的事件
 */
public class UserZanEvent {
    private int commentId;
    private boolean zan;

    public UserZanEvent(int commentId, boolean zan) {
        this.commentId = commentId;
        this.zan = zan;
    }

    public int getCommentId() {
        return commentId;
    }

    public boolean isZan() {
        return zan;
    }
}
