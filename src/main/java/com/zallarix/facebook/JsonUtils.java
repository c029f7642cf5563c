/*
 * Parses a JSON response string and returns its "data" array, throwing JSONException when it is
 * missing.
 */
package com.zallarix.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static JSONArray parseDataArray(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        return json.getJSONArray("data");
    }
}
