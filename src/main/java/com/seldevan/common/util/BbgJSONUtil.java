/*
 * Lenient readers over org.json. Each method calls one JSONObject or JSONArray getter and returns
 * a fallback when that getter throws JSONException for a missing key, an out-of-range index or a
 * value that cannot be coerced. Primitive overloads return the caller's default and boxed ones
 * return null. Only JSONException is caught, so a null jo still throws NullPointerException.
 */
package com.seldevan.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BbgJSONUtil {
	/**
	 * 获取其 float 值,获取不到则返回默认值
	 */
	public static float getFloat(JSONObject jo, String name, final float defaultReturn) {
		float ret = defaultReturn;
		try {
			// The double is narrowed to float, so digits beyond float precision are lost.
			ret = (float) jo.getDouble(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 float 对象,获取不到则返回 null
	 */
	public static Float getFloat(JSONObject jo, String name) {
		Float ret = null;
		try {
			ret = (float) jo.getDouble(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 double 值,获取不到则返回默认值
	 */
	public static double getDouble(JSONObject jo, String name, final double defaultReturn) {
		double ret = defaultReturn;
		try {
			ret = jo.getDouble(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 double 对象,获取不到则返回 null
	 */
	public static Double getDouble(JSONObject jo, String name) {
		Double ret = null;
		try {
			ret = jo.getDouble(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 byte 值,获取不到则返回默认值
	 *
	 * @return byte
	 */
	public static byte getByte(JSONObject jo, String name, final byte defaultReturn) {
		byte ret = defaultReturn;
		try {
			// getInt coerces strings and truncates fractions, and the byte cast then keeps the low
			// 8 bits: 300 becomes 44, -129 becomes 127.
			ret = (byte) jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 byte 对象,获取不到则返回 null
	 *
	 * @return Byte
	 */
	public static Byte getByte(JSONObject jo, String name) {
		Byte ret = null;
		try {
			ret = (byte) jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 short 值,获取不到则返回默认值
	 *
	 * @return short
	 */
	public static short getShort(JSONObject jo, String name, final short defaultReturn) {
		short ret = defaultReturn;
		try {
			// The short cast keeps the low 16 bits: 70000 becomes 4464.
			ret = (short) jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 short 对象,获取不到则返回 null
	 *
	 * @return Short
	 */
	public static Short getShort(JSONObject jo, String name) {
		Short ret = null;
		try {
			ret = (short) jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 int 值,获取不到则返回默认值
	 *
	 * @return int
	 */
	public static int getInt(JSONObject jo, String name, final int defaultReturn) {
		int ret = defaultReturn;
		try {
			// A string such as "12" is coerced to 12 and 3.7 is truncated to 3; only values that
			// cannot be read as a number fall back.
			ret = jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 int 对象,获取不到则返回 null
	 *
	 * @return Integer
	 */
	public static Integer getInt(JSONObject jo, String name) {
		Integer ret = null;
		try {
			ret = jo.getInt(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * 获取其 Long 对象,获取不到则返回 null
	 * @return Long
	 */
	public static Long getLong(JSONObject jo, String name) {
		Long ret = null;
		try {
			ret = jo.getLong(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * @param jo json 对象
	 * @param name 节点名
	 * @param defaultReturn 获取失败时默认值
	 * @return 获取其节点值
	 */
	public static long getLong(JSONObject jo, String name, final long defaultReturn) {
		long ret = defaultReturn;
		try {
			ret = jo.getLong(name);
		} catch (JSONException e) {
		}
		return ret;
	}

	public static boolean getBoolean(JSONObject jo, String name, final boolean defaultReturn) {
		boolean ret = defaultReturn;
		try {
			// Android's getBoolean also accepts the strings "true" and "false" in any case.
			ret = jo.getBoolean(name);
		} catch (JSONException je) {
		}
		return ret;
	}

	public static Boolean getBoolean(JSONObject jo, String name) {
		Boolean ret = null;
		try {
			ret = jo.getBoolean(name);
		} catch (JSONException je) {
		}
		return ret;
	}

	public static String getString(JSONObject jo, String name) {
		String ret = null;
		try {
			// On Android, getString turns non-string values such as numbers into their text, so
			// only a missing key gives null.
			ret = jo.getString(name);
		} catch (JSONException je) {
		}
		return ret;
	}

	public static String getString(JSONObject jo, String name, final String defaultReturn) {
		String ret = defaultReturn;
		try {
			ret = jo.getString(name);
		} catch (JSONException je) {
		}
		return ret;
	}

	public static JSONArray getJSONArray(JSONObject jo, String name) {
		JSONArray jay = null;
		try {
			jay = jo.getJSONArray(name);
		} catch (JSONException je) {
		}
		return jay;
	}

	public static JSONArray getJSONArrayAt(JSONArray jo, int index) {
		JSONArray jay = null;
		try {
			// On Android an index outside the array raises JSONException, so it yields null here,
			// as does an element that is not an array.
			jay = jo.getJSONArray(index);
		} catch (JSONException je) {
		}
		return jay;
	}

	public static JSONObject getJSONObjectAt(JSONArray jo, int index) {
		JSONObject job = null;
		try {
			job = jo.getJSONObject(index);
		} catch (JSONException je) {
		}
		return job;
	}

	public static JSONObject getJSONObject(JSONObject jo, String name) {
		JSONObject job = null;
		try {
			job = jo.getJSONObject(name);
		} catch (JSONException je) {
		}
		return job;
	}
}
