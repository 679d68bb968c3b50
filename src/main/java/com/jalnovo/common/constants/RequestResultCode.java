package com.jalnovo.common.constants;

/**
 * 页面返回的结果码
 */
public class RequestResultCode {
    /**
     * 登录页面登录成功后返回
     */
    public static final int LOGIN_SUCCESS = 45;
}
