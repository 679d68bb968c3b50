/*
 * Plain holder of one ad list item, with its click count, image, title, link target and stored
 * object reference, and no logic.
 */
package com.jalnovo.bean;

public class AdInfoListItemBean {
    public int ClickCount;

    public String ImagePath;
    //链接文件的地址
    public String LinkPath;
    //广告链接类型
    public int LinkType;

    //存储的ID
    public int ObjectID;

    //链接类型
    public int ObjectType;
    public int ScoreBussAdID;
    public String Title;
}
