/*
 * Holds an OAuth token reply: access and refresh tokens, expiry kept as a string, openid and
 * scope.
 */
package com.jalnovo.bean;

public class WeiXinTokenBean {
	public String access_token;
	public String expires_in;
	public String openid;
	public String refresh_token;
	public String scope;
}
