/*
 * A single callback carrying the chosen item's text as a String.
 */
package com.jalnovo.widget;

/**
 * RefundMessagePickView停在某一项时通知
 */
public interface SelectListener {
    void onSelect(String text);
}
