/*
 * Stand-in for dhroid's Response: the text a DhNet call received, read as JSON.
 */
package net.duohuo.dhroid.net;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private final String text;

    Response(String text) {
        this.text = text;
    }

    /** The answer as a JSON object, or null when there is none or it is not JSON. */
    public JSONObject jSON() {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
