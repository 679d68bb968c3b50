/*
 * One message or banner entry: title, content, link target, object reference, type codes and
 * IsRead/IsNew flags, with no behaviour.
 */
package com.jalnovo.bean;

public class PBannerBean {

    public String LinkPath;
    public String AccountID;
    public String CreateTime;
    public int IsNew;
    public int LinkType;
    public int MessageID;
    public String Content;
    public int ObjectID;
    public boolean IsRead;
    public int NoticeType;
    public int ObjectType;

    public String Title;
    public String TitleDesc;
    public String TopicCircleImage;
}
