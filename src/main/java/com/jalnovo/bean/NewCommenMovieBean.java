/*
 * Newer comment response: ImageList holds the comment's images as ImageUrlsBean entries,
 * GetObjectCommentInfoList holds the comment itself, and GetObjectReplyList holds its replies.
 */
package com.jalnovo.bean;

import java.util.List;

public class NewCommenMovieBean {
    public List<ImageUrlsBean> ImageList;

    public GetObjectCommentInfoList GetObjectCommentInfoList;

    public List<GetObjectReplyList> GetObjectReplyList;


    public class GetObjectCommentInfoList {

        public   int CommentInfoID;	//:14,

        public   int ObjectID;	//:10,

        public   int ReplyInfoID;	//:3,

        public   int ObjectType;	//:2,

        public   int AccountID;	//:1260,

        public   String AccountName;	//:51xxxx539,

        public   String IconPath;	//:streaming/MSG_201308161801.jpg,

        /**
         * A plain string, separate from the outer ImageList of ImageUrlsBean entries.
         */
        public   String ImageList;	//:,

        public   boolean IsEssence;	//:true,

        public   String CreateTime;	//:2014-10-10 11:34,

        public   String UserTime;	//:,

        public   String Content;	//:Hjjffebfjf,

        /**
         * Held as an int, unlike the boolean IsEssence and IsUp flags.
         */
        public   int IsVerify;

        public   boolean IsUp;	//:false
    }

    /**
     * Each reply names its author and the account it answers.
     */
    public class GetObjectReplyList {

        public   int AccountID;	//:1021,

        public   String AccountName;	//:管理员,

        public   String IconPath;	//:,

        public   int ReplyInfoID;	//:5,

        public   String ReplyAccountName;

        public   String Content;	//:Aagshahahhagagzhbbaabbhains,
    }
}
