/*
 * Pulls the user id and the token_for_business field out of a Graph API /me response, given as a
 * raw JSON string or as an already-parsed object.
 */
package com.zallarix.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 /me 请求返回的 id 和 token_for_business。
 */
public class BusinessIdInfo {
    private String userId;
    private String businessToken;

    public BusinessIdInfo(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public BusinessIdInfo(JSONObject json) throws JSONException {
        parse(json);
    }

    protected void parse(JSONObject jsonRoot) throws JSONException {
        // getString throws JSONException when either key is missing, so a response without
        // token_for_business fails construction rather than yielding a null token.
        userId = jsonRoot.getString("id");
        businessToken = jsonRoot.getString("token_for_business");
    }

    public String getBusinessToken() {
        return businessToken;
    }
}
