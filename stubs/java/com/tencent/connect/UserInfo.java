package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import org.json.JSONObject;

/** Stand-in for the QQ sign-in SDK: the user-info request. Only a valid session may ask; it answers
 *  the signed-in user of that session (Tencent.setLoginForTest), else an error (no QQ service). */
public class UserInfo {
    final QQToken token;

    public UserInfo(Context context, QQToken token) { this.token = token; }

    public void getUserInfo(IUiListener listener) {
        JSONObject user = token.isSessionValid() ? Tencent.userOf(token) : null;
        if (user != null) listener.onComplete(user);
        else listener.onError(new UiError(-2, token.isSessionValid() ? "QQ service unreachable" : "no session", null));
    }
}
