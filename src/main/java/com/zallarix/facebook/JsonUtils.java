package com.zallarix.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * This throws JSONException if the response has no "data" array.
     */
    public static JSONArray parseDataArray(String response) throws JSONException {
        JSONObject jo = new JSONObject(response);
        JSONArray data = jo.getJSONArray("data");
        return data;
    }
}
