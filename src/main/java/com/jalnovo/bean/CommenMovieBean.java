/*
 * Holds one comment, CommentDetail2, with its author, content, time and image, together with the
 * list of replies to it; each reply keeps its author and the name of the account it answers.
 */
package com.jalnovo.bean;

import java.util.List;

public class CommenMovieBean {

  public  CommentDetail2 CommentDetail2;
  public List<ObjectReplyList> ObjectReplyList;

  public class CommentDetail2 {
    public int ObjectCommentInfoID;
    public int ObjectID;
    public int ObjectType;
    public int AccountID;
    public String AccountName;
    public String IconPath;
    public String Content;
    public String CreateTime;
    public String ImagePath;
    public String CommodityName;
  }

  public class ObjectReplyList {
    public int ObjectCommentInfoID;
    public int AccountID;
    public String AccountName;
    public String Content;
    public String CreateTime;
    public String ReplyAccountName;
  }
}
