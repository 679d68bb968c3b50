/*
 * Serializable bundle for posting a topic: text content, account, source object type and id,
 * circle id, and up to three Bitmap images, each set and read through its own accessor.
 * getProgressCount turns the filled image slots into a step count for upload progress, and
 * toString prints every field.
 */
package com.jalnovo.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class RequestTopicBean implements Serializable {
    private String content;
    private String accountId;
    private int objectType;
    private int objectId;
    private int topicCircleID;
    private Bitmap uploadImageUri1;
    private Bitmap uploadImageUri2;
    private Bitmap uploadImageUri3;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setTopicCircleID(int topicCircleID) {
        this.topicCircleID = topicCircleID;
    }

    public int getTopicCircleID() {
        return topicCircleID;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public Bitmap getUploadImageUri1() {
        return uploadImageUri1;
    }

    public void setUploadImageUri1(Bitmap uploadImageUri1) {
        this.uploadImageUri1 = uploadImageUri1;
    }

    public Bitmap getUploadImageUri2() {
        return uploadImageUri2;
    }

    public void setUploadImageUri2(Bitmap uploadImageUri2) {
        this.uploadImageUri2 = uploadImageUri2;
    }

    public Bitmap getUploadImageUri3() {
        return uploadImageUri3;
    }

    public void setUploadImageUri3(Bitmap uploadImageUri3) {
        this.uploadImageUri3 = uploadImageUri3;
    }

    /**
     * 发送步骤数: 文字一步, 每张图片一步
     */
    public int getProgressCount() {
        // Counts one step for the text plus one for each non-null image slot, so the result runs
        // from 1 to 4. Example: images only in slots 1 and 3 give 1 + 1 + 0 + 1 = 3, since each
        // slot is checked on its own and a gap at slot 2 does not stop slot 3 from counting.
        return 1 + (uploadImageUri1 != null ? 1 : 0) + (uploadImageUri2 != null ? 1 : 0) + (uploadImageUri3 != null ? 1 : 0);
    }

    @Override
    public String toString() {
        // String concatenation prints any null field as the text null, so this works on a partly
        // filled bean.
        return "RequestTopicBean{" +
                "content='" + content + '\'' +
                ", accountId='" + accountId + '\'' +
                ", objectType=" + objectType +
                ", objectId=" + objectId +
                ", topicCircleID=" + topicCircleID +
                ", uploadImageUri1=" + uploadImageUri1 +
                ", uploadImageUri2=" + uploadImageUri2 +
                ", uploadImageUri3=" + uploadImageUri3 +
                '}';
    }
}
