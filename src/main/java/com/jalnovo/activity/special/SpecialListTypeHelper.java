/*
 * TypeToken subclass capturing List<SpecialListItemBean>, so Gson can parse a special-topic JSON
 * array into that list type.
 */
package com.jalnovo.activity.special;

import com.google.gson.reflect.TypeToken;
import com.jalnovo.bean.SpecialListItemBean;

import java.util.List;

/**
 * 专题列表的解析类型
 */
class SpecialListTypeHelper extends TypeToken<List<SpecialListItemBean>> {
    SpecialListTypeHelper(SpecialListAct act) {
    }
}
