/*
 * Immutable event that carries the ID of the topic circle that was followed.
 */
package com.jalnovo.bus.event.attention;

/**
 * 关注了一个话题圈时发出的事件
 */
public class TopicCircleAttendEvent {
    private int circleID;

    public TopicCircleAttendEvent(int circleID) {
        this.circleID = circleID;
    }

    public int getCircleID() {
        return circleID;
    }
}
