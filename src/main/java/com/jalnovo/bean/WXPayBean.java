/*
 * Payment parameters as strings; the field is named Package because lowercase package is a Java
 * keyword.
 */
package com.jalnovo.bean;

public class WXPayBean {
    public String partnerid;
    public String sign;
    public String prepayid;
    public String appid;
    public String Package;
    public String noncestr;
    public String timestamp;
}
