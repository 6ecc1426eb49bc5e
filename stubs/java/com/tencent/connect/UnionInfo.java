package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Stand-in for the QQ sign-in SDK: the union-id request; with no QQ service reachable the answer is an error. */
public class UnionInfo {
    final QQToken token;

    public UnionInfo(Context context, QQToken token) { this.token = token; }

    public void getUnionId(IUiListener listener) {
        listener.onError(new UiError(-2, token.isSessionValid() ? "QQ service unreachable" : "no session", null));
    }
}
