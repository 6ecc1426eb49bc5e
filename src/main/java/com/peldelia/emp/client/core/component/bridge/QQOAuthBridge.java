/*
 * Runs QQ login through the Tencent SDK and reports results to the caller as EventManager events.
 * oauth() logs in and stores the token, then starts two independent requests, one for profile data
 * and one for the union id; their listeners merge into userInfoJson, and whichever finishes second
 * sends the single "onQQLoginResponseSuccess" event. oauthNew() only stores the token and sends it
 * back in "onQQLoginNewResponseSuccess". Login errors and cancellations go out as
 * "onQQLoginResponsefailure".
 */
package com.peldelia.emp.client.core.component.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;

public class QQOAuthBridge extends BaseBridge {
    /**
     * Meta-data key whose value ShareUtil reads as the app id for Tencent.createInstance.
     */
    public static final String QQAPI_AppId = "tencentAppId";
    /**
     * Static, so all instances share one client; constructing another bridge replaces it.
     */
    public static Tencent mTencent;
    private JSONObject userInfoJson = new JSONObject();
    /**
     * Set once the merged result has been sent. It is cleared when oauth() starts a new login, so
     * each login sends that result at most once.
     */
    private boolean hasReturnUserInfo = false;
    //是否通过 oauthNew 发起登录
    private boolean isNewOauth = false;


    public QQOAuthBridge(BaseActivity context) {
        super(context);
        mTencent = Tencent.createInstance(ShareUtil.getMetaInfo(context,QQAPI_AppId), context);
        // Gives the activity the listener used by oauth(); oauthNew() passes its own listener to
        // login instead.
        getContext().tencentLoginListener = loginListener;
    }

    /**
     * Resetting the state is required: otherwise a second login would still see hasReturnUserInfo
     * as true and send nothing, or would mix fields from the previous account.
     */
    public void oauth() {
        isNewOauth = false;
        hasReturnUserInfo = false;
        userInfoJson = new JSONObject();
        mTencent.login(getContext(), "all", loginListener);
    }

    /**
     * Leaves the merge state untouched, since loginNewListener never fetches the profile or the
     * union id.
     */
    public void oauthNew() {
        isNewOauth = true;
        mTencent.login(getContext(), "all", loginNewListener);
    }

    public String isQQAvilible() {
        if (mTencent.isQQInstalled(getContext())) {
            return ResultUtil.getSuccessResult().toString();
        }
        return ResultUtil.getFailureResult("没有安装QQ").toString();
    }

    /**
     * Order matters: the token must be set before the two requests, which build their calls from
     * getQQToken() and do nothing unless the session is valid.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(org.json.JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
            getUnionId();
        }
    };
    IUiListener loginNewListener = new BaseUiListener() {
        @Override
        protected void doComplete(org.json.JSONObject values) {
            initOpenidAndToken(values);
        }
    };

    /**
     * Screens the responses for both login listeners: a null response or an empty JSON object
     * counts as a failure, and anything else reaches doComplete.
     */
    private class BaseUiListener implements IUiListener {

        public BaseUiListener() {
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
                return;
            }
            org.json.JSONObject jsonResponse = (org.json.JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
                return;
            }
            doComplete((org.json.JSONObject) response);

        }

        protected void doComplete(org.json.JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            EventManager.callBack(context, "onQQLoginResponsefailure", "登录失败", "");
        }

        @Override
        public void onCancel() {
            EventManager.callBack(context, "onQQLoginResponsefailure", "取消登录", "");
        }

    }

    /**
     * getString throws when any of the three fields is missing, so the session stays unchanged and
     * no event is sent, even for oauthNew. If all three are present but one is empty, the session
     * is not set, yet the token is still sent when isNewOauth is true.
     */
    public void initOpenidAndToken(org.json.JSONObject jsonObject) {
        try {
            String token = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_ACCESS_TOKEN);
            String expires = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_EXPIRES_IN);
            String openId = jsonObject.getString(com.tencent.connect.common.Constants.PARAM_OPEN_ID);

            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                QQOAuthBridge.mTencent.setAccessToken(token, expires);
                QQOAuthBridge.mTencent.setOpenId(openId);
            }
            if (isNewOauth) EventManager.callBack(context, "onQQLoginNewResponseSuccess", token, "");
        } catch (Exception e) {

        }
    }

    private void updateUserInfo() {
        if (QQOAuthBridge.mTencent != null && QQOAuthBridge.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                // Errors and cancellation are ignored, so if either request fails, no success
                // event is sent for this login.
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(Object response) {
                    org.json.JSONObject json = (org.json.JSONObject) response;
                    // Checked on every reply, so a reply that comes after the merged result went
                    // out cannot send it again.
                    if (hasReturnUserInfo) return;
                    try {
                        userInfoJson.put("headimgurl", json.getString("figureurl_qq"));
                        userInfoJson.put("city", json.getString("city"));
                        userInfoJson.put("sex", json.getString("gender"));
                        userInfoJson.put("province", json.getString("province"));
                        userInfoJson.put("nickname", json.getString("nickname"));
                        // Example: if the union id reply came first, "unionid" is already present,
                        // so this reply completes the set and sends it; otherwise it waits for
                        // getUnionId's listener.
                        if (userInfoJson.containsKey("unionid")) {
                            hasReturnUserInfo = true;
                            EventManager.callBack(context, "onQQLoginResponseSuccess", userInfoJson);
                        }
                    } catch (JSONException e) {
                    }


                }

                @Override
                public void onCancel() {

                }
            };
            UserInfo mInfo = new UserInfo(getContext(), QQOAuthBridge.mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }

    }

    private void getUnionId() {

        if (QQOAuthBridge.mTencent != null && QQOAuthBridge.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(Object response) {
                    if (response == null) return;
                    org.json.JSONObject json = (org.json.JSONObject) response;
                    if (hasReturnUserInfo) return;
                    try {
                        String unionid = json.getString("unionid");
                        userInfoJson.put("unionid", unionid);
                        // A "headimgurl" entry means the profile reply has already been merged.
                        if (userInfoJson.containsKey("headimgurl")) {
                            hasReturnUserInfo = true;
                            EventManager.callBack(getContext(), "onQQLoginResponseSuccess", userInfoJson);
                        }
                    } catch (Exception e) {
                    }


                }

                @Override
                public void onCancel() {

                }
            };
            UnionInfo mInfo = new UnionInfo(getContext(), QQOAuthBridge.mTencent.getQQToken());
            mInfo.getUnionId(listener);

        }
    }
}
