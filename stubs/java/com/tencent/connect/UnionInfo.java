package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the QQ sign-in SDK: the union-id request; it answers the app id, open id and union id
 *  of the signed-in user of the session (Tencent.setLoginForTest), else an error (no QQ service). */
public class UnionInfo {
    final QQToken token;

    public UnionInfo(Context context, QQToken token) { this.token = token; }

    public void getUnionId(IUiListener listener) {
        JSONObject user = token.isSessionValid() ? Tencent.userOf(token) : null;
        if (user == null) {
            listener.onError(new UiError(-2, token.isSessionValid() ? "QQ service unreachable" : "no session", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("client_id", token.appId).put("openid", token.getOpenId())
                    .put("unionid", user.getString("unionid")));
        } catch (JSONException e) {
            listener.onError(new UiError(-3, "no union id", null));
        }
    }
}
