/*
 * Serializable topic entry that can come in two shapes: one nests the topic in GetCommentInfoList,
 * while the newer detail response puts the same kinds of fields straight on this object, along
 * with link, circle and icon data. Equality and hashing ignore the flat fields and hand off to
 * GetCommentInfoList, which compares only CommentInfoID. ImageList, incoList and IconList hold the
 * topic's images and account avatars.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

public class RecreationListItem  implements Serializable {
     public GetCommentInfoList GetCommentInfoList;
     public List<ImageList> ImageList;
     public List<incoList> incoList;
    /**
     * 新版话题详情(GetCommentInfoDetail4)的字段不在GetCommentInfoList中, 而直接在这一层
     */
    public int CommentInfoID;
    public int ReplyInfoID;
    public int AccountID;
    public String AccountName;
    public String IconPath;
    public String CreateTime;
    public String Content;
    public String IsTop;
    public int ClickCount;
    public int IsVerify;
    public int ComCirID;
    public String ComCirName;
    public int FavourableCount;
    public int ReplyCount;
    public int IsOwner;
    public int IsAttent;
    public int IsAttentUser;
    public int LinkType;
    public int LinkObjectType;
    public int LinkObjectID;
    public String LinkTitle;
    public String LinkImagePath;
    public String LinkPath;
    public List<IconList> IconList;
    /**
     * Needs GetCommentInfoList to be non-null on this object; the other item's nested value goes
     * to its equals, where null compares unequal. Example: two items whose nested CommentInfoID is
     * 16 are equal even if their flat Content differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecreationListItem that = (RecreationListItem) o;

        if (!GetCommentInfoList.equals(that.GetCommentInfoList)) return false;

        return true;
    }

    /**
     * Matches equals by returning the nested CommentInfoID, so a topic with CommentInfoID 16
     * hashes to 16 and hash sets keep only one item per id.
     */
    @Override
    public int hashCode() {
        return GetCommentInfoList.hashCode();
    }


    /**
     * Non-static inner class, so each instance keeps its RecreationListItem, which is
     * Serializable, so serialization can include it.
     */
    public class GetCommentInfoList implements Serializable {

        public int CommentInfoID;  //    16  ,        评论ID
        public int ReplyInfoID; //:  4   ,             评论状态
        public int ObjectID;  //:   10        ,   来源ID
        public int ObjectType;  //: 2   ,       来源类型
        public int AccountID;  //  1255        ,   用户ID
        public int ComCirID;  // 14         , 所属圈子ID
        public String ComCirName;  //所属圈子名称
        public String AccountName;  //           ,     用户名
        public String IconPath;  //     ,         用户头像
        public String Title;  //              ,   标题
        public String Content;  //：www.163.com    ,  留言内容
        public String CreateTime;  //  2014-10-08  ,      创建时间
        public String UserTime;  //  星期三生日，列表标题
        public String IsTop;  //：是否置顶（0：否、1：是，注：当ObjectID大于0时，排行榜的内容是指默认的）
        public int FavourableCount;  //  2      ,     总赞数
        public int IsAtten;  //  0        ,   A  是否评论关注
        public int CommodityVersion;  //   0        ,    是否商家推荐
        public int IsAttent;  //  0        ,    是否用户王者种子 （0:否 1:是）
        public int ClickCount;  //  9    ,        点击量
        public int ReplyCount;  // 留言的回复数量
        public int IsOwner;  // 是否为发帖人回复

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GetCommentInfoList that = (GetCommentInfoList) o;
            // Only the id is compared, so counts, content and flags may differ between equal
            // instances, and a refreshed copy of a topic matches the old one.
            if (CommentInfoID != that.CommentInfoID) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return CommentInfoID;
        }
    }

    public class ImageList implements Serializable{

        public   String ImgUrl;
        public   int Width;//271,
        public   int Height;//400,
        public   String _ImgUrl;
        public   String ImageUrl;

    }

    public class IconList implements Serializable {
        public int ID;
        public String Path;
    }

    public class incoList  implements Serializable{

        public int AccountID;//1521,
        public String IconPath;//streaming/1521.jpg

    }




}
