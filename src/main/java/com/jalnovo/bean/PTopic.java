/*
 * A topic's ID, image and creation time, held as plain fields.
 */
package com.jalnovo.bean;

public class PTopic {

    public String CreateTime;
    public String TopicImage;
    public int TopicID;
}
