// Stand-in for the Tencent QQ open SDK (sign-in and share through the QQ app, not rebuilt).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
