/*
 * Share content: title, description, image path, and collection and reply counts.
 */
package com.jalnovo.bean;

/**
 * 分享信息
 */
public class ShareInfoBean {
    public String Description;
    public String Title;
    public String ImgPath;
    public int CollCount;
    public int ReplyCount;
}
