/*
 * Gson type token for parsing a product model JSON object into a String-to-Object map.
 */
package com.jalnovo.activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 商品型号(属性名到属性值)的解析类型
 */
class ModelTypeToken extends TypeToken<Map<String, Object>> {
    ModelTypeToken(OrderPayDetailByIDAct act) {
    }
}
