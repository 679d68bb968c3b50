/*
 * Fields follow the user info reply: openid, nickname, sex as a number, province, city, country,
 * avatar URL, a list of privileges and unionid.
 */
package com.jalnovo.bean;

import java.util.List;

/**
 * 保存微信返回的用户信息
 *
 */
public class WeiXinUserinfoBean {
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public List<String> privileges;
    public String unionid;
	
}
