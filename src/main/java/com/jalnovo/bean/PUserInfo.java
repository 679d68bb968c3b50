/*
 * A user's public profile: name, icon, ranking, counts, verification and attention flags, and a
 * list of latest PTopic entries.
 */
package com.jalnovo.bean;

import java.util.List;

public class PUserInfo {

    public String UserIconPath;
    public int UserRanking;             //用户的（用户粉丝数排名）
    public String UserName;
    public int IsVerify;            //是否实名认证
    public int TopicCount;          //用户发表主题帖数量
    public int FansCount;           //用户粉丝数量
    public String CreateTime;       //用户的注册时间
    public List<PTopic> LastNewTopicList;
    public int IsAttent;
    public int UserID;
}
