/*
 * Public fields for a title, close-button visibility and loading-animation control.
 */
package com.jalnovo.bean.js;

/**
 * 网页设置的顶部栏
 */
public class JSTopBarInfoBean {
    public String titleName;
    public boolean isShowCloseBtn;
    /**
     * 由网页控制加载动画
     */
    public boolean isJSControlLoadAnima;
}
