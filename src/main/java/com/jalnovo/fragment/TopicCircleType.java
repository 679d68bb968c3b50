/*
 * Four topic-circle categories; their declared order sets the type each tab sends.
 */
package com.jalnovo.fragment;

/**
 * 话题圈的分类, 依次为"全部话题圈"界面的四个标签页
 */
public enum TopicCircleType {
    TOPIC_CIRCLE_TYPE_LIVE, TOPIC_CIRCLE_TYPE_ACTIVITY, TOPIC_CIRCLE_TYPE_SUBJECT, TOPIC_CIRCLE_TYPE_DISCUSS
}
