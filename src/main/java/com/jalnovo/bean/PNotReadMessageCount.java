/*
 * Serializable counts for four message categories; each int defaults to 0.
 */
package com.jalnovo.bean;

import java.io.Serializable;

/**
 * Label:未读消息数目，返回的bean
 */
public class PNotReadMessageCount implements Serializable{

    public int NoticeCount;
    public int ReplyCount;
    public int SystemCount;
    public int ImpMessageCount;
}
