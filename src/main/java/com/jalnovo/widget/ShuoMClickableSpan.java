/*
 * Clickable text span that paints its text in a fixed red. On tap, it passes its stored type id,
 * object id and page style to SkipPageManager to open the related page from the given activity.
 */
package com.jalnovo.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalnovo.R;
import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.SkipPageManager;
import com.jalnovo.utils.MyUtils;

public class ShuoMClickableSpan extends ClickableSpan {
    // 类型id
    private int typeId;
    // 对象id
    private int objectId;
    // 页面类型(配合类型id使用)
    private int pageStyle;
    private BaseActvity activity;

    public ShuoMClickableSpan(int typeId, int objectId, int pageStyle, BaseActvity actvity) {
        this.typeId = typeId;
        this.objectId = objectId;
        this.pageStyle = pageStyle;
        this.activity = actvity;

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(MyUtils.getColor(R.color.red_f5));
    }

    @Override
    public void onClick(View widget) {
        go2CorrelationPage(typeId, objectId, pageStyle);
    }

    private void go2CorrelationPage(int type, int id, int pageType) {
        SkipPageManager.skipByActivity(activity, type, id, pageType, null);
    }

}
