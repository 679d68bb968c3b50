/*
 * Holds one event parameter as a public integer attribute id and a string value; toString renders
 * both as ParaBean{ActionAttrID=..., ActionAttrVal='...'}.
 */
package com.jalnovo.db.domain;

public class ParaBean {
    public int ActionAttrID;
    public String ActionAttrVal;

    public ParaBean() {
    }

    public ParaBean(int ActionAttrID, String ActionAttrVal) {
        this.ActionAttrID = ActionAttrID;
        this.ActionAttrVal = ActionAttrVal;
    }

    @Override
    public String toString() {
        return "ParaBean{" +
                "ActionAttrID=" + ActionAttrID +
                ", ActionAttrVal='" + ActionAttrVal + '\'' +
                '}';
    }
}
