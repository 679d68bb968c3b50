/*
 * Opens the special-topic detail web page for a ThemeItemView, reading the topic id from the
 * view's tag and using its context as the starting activity.
 */
package com.jalnovo.widget.view;

import android.view.View;

import com.jalnovo.base.BaseActvity;
import com.jalnovo.manager.SkipPageManager;

/**
 * 点击专题: 打开专题详情(专题id在view的tag中)
 */
class ThemeItemClickListener implements View.OnClickListener {
    private ThemeItemView view;

    ThemeItemClickListener(ThemeItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Appending "" turns whatever object the tag holds into its string form.
        SkipPageManager.toSpecialDetailWebViewActById((BaseActvity) view.context, view.getTag() + "");
    }
}
