package com.jalnovo.listener;

/**
 * 评论数量被改变之后的回调函数
 */
public interface ReplyCommentInfoDelegate {
    /**
     * 评论数量变化通知
     * 
     * @param iTypeId
     *            评论类型
     * @param detailId
     *            详情ID
     * @param replyCount
     *            回复数量
     */
    void notifyReplyCommentInfoChange(int iTypeId, int detailId, int replyCount, String url);
}
