/*
 * Single-method callback that receives a JSONObject result through suc.
 */
package com.vellerix.market.app;

import org.json.JSONObject;

public interface CallbackBbg {
    void suc(JSONObject js);
}
