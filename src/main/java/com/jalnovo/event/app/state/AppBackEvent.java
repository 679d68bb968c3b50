/*
 * Event with one flag, isBackground, for a switch to background or foreground.
 */
package com.jalnovo.event.app.state;

/**
 * 应用切换到后台(或回到前台)时发出的事件
 */
public class AppBackEvent {
    public boolean isBackground;
}
