/*
 * Immutable event that carries the ID of the topic circle that was unfollowed.
 */
package com.jalnovo.bus.event.attention;

/**
 * 取消关注一个话题圈时发出的事件
 */
public class TopicCircleCancelEvent {
    private int circleID;

    public TopicCircleCancelEvent(int circleID) {
        this.circleID = circleID;
    }

    public int getCircleID() {
        return circleID;
    }
}
