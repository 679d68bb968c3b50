package com.jalnovo.listener;

import android.view.View;

/**
 * 点击监听的父类
 */
public abstract class ClickListener implements View.OnClickListener {
}
