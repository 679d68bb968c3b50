/*
 * A topic circle with its counts, attention flag, name, description and image, plus a list of
 * PTopic entries.
 */
package com.jalnovo.bean;

import java.util.List;

public class PTopicCircle {

    public int AttentionCount;
    public int IsAttent;
    public int ClickCount;
    public int TopicCircleID;
    public int TopicCircleCount;

    public String TopicCircleDesc;
    public String TopicCircleImage;
    public String TopicCircleName;

    public List<PTopic> TopicList;
}
