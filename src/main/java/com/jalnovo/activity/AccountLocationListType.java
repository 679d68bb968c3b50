/*
 * Gson type token that carries List<AccountLocationBean> at runtime, so parsing keeps the element
 * type that erasure would otherwise drop.
 */
package com.jalnovo.activity;

import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.AccountLocationBean;

import java.util.List;

/**
 * 收货地址列表的解析类型
 */
class AccountLocationListType extends TypeToken<List<AccountLocationBean>> {
	AccountLocationListType(AccountLocationAct act) {
	}
}
