/*
 * Holds the like summary for one posted comment, with its source object and total like count, plus
 * topUser, a single account with name, avatar and time. TopUser and UserList in the summary are
 * plain strings.
 */
package com.jalnovo.bean;

public class CommentZanBean {
  public  UserFavourableNoticeList UserFavourableNoticeList;
  public topUser topUser;

  public  class UserFavourableNoticeList{
    public int CommentInfoID;//动态留言id,
    public String CommentImagePath;//动态留言图片路径,
    public String Title;// 标题,
    public String Content;//内容,
    public int ObjectID;//来源id,
    public int ObjectType;//来源类型(人物/影视剧),
    public int FavourableCount;//总赞数,
    public String TopUser;
    public String UserList;
  }

  public  class topUser{
    public int AccountID;//1207,
    public String AccountName;//用户昵称,
    public String IconPath;//用户头像,
    public String CreateTime;// 赞时间
  }

}
