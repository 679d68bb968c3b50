/*
 * Pairs an action name with an arbitrary data object. The constructor sets both fields.
 */
package com.jalnovo.bean.js;

/**
 * 本地与网页互相调用时的请求: name为要做的事, data为参数
 */
public class JSRequestBean {
    public String name;
    public Object data;

    public JSRequestBean(String name, Object data) {
        this.name = name;
        this.data = data;
    }
}
