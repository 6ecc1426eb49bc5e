package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Stand-in for the QQ sign-in SDK: the user-info request. Only a valid session may ask; with no QQ
 *  service reachable the answer is an error. */
public class UserInfo {
    final QQToken token;

    public UserInfo(Context context, QQToken token) { this.token = token; }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-2, token.isSessionValid() ? "QQ service unreachable" : "no session", null));
    }
}
