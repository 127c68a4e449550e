/*
 * Wraps org.json lookups so that a missing or mistyped member gives a default or null instead of a
 * JSONException, and checks server responses for success. Only the getInt with a default, the
 * getLong with a default, getBoolean and getString guard against a null source; the others throw
 * NullPointerException on one.
 */
package com.vellerix.market.utils;

import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BbgJSONUtil {

	/**
	 * @param json
	 *            源对象
	 * @param name
	 *            名字
	 * @return 成员
	 */
	public static float getFloat(JSONObject json, String name, float defa) {
		try {
			return (float) json.getDouble(name);
		} catch (JSONException e) {
			return defa;
		}
	}

	public static Float getFloat(JSONObject json, String name) {
		try {
			return (float) json.getDouble(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String name, int defa) {
		// 防止空对象
		if (json == null)
			return -1;
		try {
			return json.getInt(name);
		} catch (JSONException e) {
			return defa;
		}
	}

	public static Integer getInt(JSONObject json, String name) {
		try {
			return json.getInt(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public static Long getLong(JSONObject json, String name) {
		try {
			return json.getLong(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public static long getLong(JSONObject json, String name, long defa) {
		if (json == null)
			return defa;
		try {
			return json.getLong(name);
		} catch (JSONException e) {
			return defa;
		}
	}

	public static boolean getBoolean(JSONObject json, String name, boolean defa) {
		if (json == null)
			return defa;
		try {
			return json.getBoolean(name);
		} catch (JSONException e) {
			return defa;
		}
	}

	public static String getString(JSONObject json, String name) {
		if (json == null)
			return null;
		try {
			return json.getString(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject json, String name) {
		try {
			return json.getJSONArray(name);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObjectAt(JSONArray json, int posi) {
		try {
			return json.getJSONObject(posi);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject json, String name) {
		try {
			return json.getJSONObject(name);
		} catch (JSONException e) {
			// Unlike the other getters, this one and getJSONObjectAt print the stack trace before
			// returning null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 对后台返回的code进行分析
	 * 
	 * @param response
	 * @param code
	 * @return true 获取成功
	 */
	public static boolean checkCode(Response response, int code) {
		// A missing code reads as 0, so checkCode(response, 0) is true when the member is absent;
		// a null response throws NullPointerException.
		return (response.jSON() != null && code == getInt(response.jSON(), "code", 0));
	}

	/** 返回是否成功 */
	public static boolean isSuc(Response response) {
		// Success needs ok equal to 1; a missing ok reads as 0 and gives false, as does a null
		// response or body.
		return response != null && response.jSON() != null && getInt(response.jSON(), "ok", 0) == 1;
	}

}
