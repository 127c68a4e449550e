/*
 * Stand-in for dhroid's JSONUtil: reads a member of a JSON object, giving 0, null or an empty
 * array when the object or the member is missing.
 */
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONUtil {
    public static int getInt(JSONObject jo, String name) {
        return jo == null ? 0 : jo.optInt(name);
    }

    public static long getLong(JSONObject jo, String name) {
        return jo == null ? 0 : jo.optLong(name);
    }

    public static String getString(JSONObject jo, String name) {
        return jo == null || jo.isNull(name) ? null : jo.optString(name);
    }

    public static JSONArray getJSONArray(JSONObject jo, String name) {
        JSONArray array = jo == null ? null : jo.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject getJSONObject(JSONObject jo, String name) {
        return jo == null ? null : jo.optJSONObject(name);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        return array.optJSONObject(index);
    }
}
