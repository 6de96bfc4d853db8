package com.android.eyeshield.liet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WeChat user, from the sns/userinfo answer.
 */
public class UserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    /**
     * Fills the fields from the answer; false when it holds no user (an error answer has no
     * openid).
     */
    public boolean anylizeData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // On false, the fields keep whatever values they had before.
            if (!obj.has("openid")) {
                return false;
            }
            openid = obj.getString("openid");
            // optString gives "" for a missing nickname or headimgurl, never null.
            nickname = obj.optString("nickname");
            headimgurl = obj.optString("headimgurl");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
