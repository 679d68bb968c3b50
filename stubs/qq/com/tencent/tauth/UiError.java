// Stand-in for the Tencent QQ open SDK (sign-in and share through the QQ app, not rebuilt).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
