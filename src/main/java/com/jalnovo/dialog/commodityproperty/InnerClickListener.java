package com.jalnovo.dialog.commodityproperty;

/**
 * PropertyRadioButton持有的点击监听
 */
public interface InnerClickListener {
}
