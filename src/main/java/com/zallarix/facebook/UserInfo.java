/*
 * Builds name, email and picture URL from a Graph API user JSON object, with only email allowed to
 * be absent.
 */
package com.zallarix.facebook;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String name;
    private String email;
    private String pictureUrl;

    protected UserInfo(String json) throws JSONException {
        this(new JSONObject(json));
    }

    protected UserInfo(JSONObject json) throws JSONException {
        parseJson(json);
    }

    private void parseJson(JSONObject json) throws JSONException {
        Log.i("parseJson", "user info json= " + json);
        // getString throws when name is missing, while email below uses optString and never
        // throws.
        name = json.getString("name");
        email = json.optString("email");// 缺失时为空字符串
        JSONObject pictureJson = json.getJSONObject("picture");
        // The URL sits two levels down, at picture.data.url; a missing level throws JSONException,
        // which the callers turn into an error.
        pictureUrl = pictureJson.getJSONObject("data").getString("url");
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

}
