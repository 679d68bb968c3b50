/*
 * Gson type token for parsing a verification-code response into a HashMap from String to Object.
 */
package com.jalnovo.activity;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 获取验证码返回结果的解析类型
 */
class ResponseMapType extends TypeToken<HashMap<String, Object>> {
    ResponseMapType(NewLoginAct act) {
    }
}
