package com.tencent.tauth;

/** Stand-in for the QQ sign-in SDK: the listener that a QQ request answers. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
