/*
 * Builds request URLs by joining the configured server address, a slash, and the path stored under
 * the key in the url.properties asset. The asset is read once on the first call and then cached.
 */
package com.vellerix.market.utils;

import android.content.Context;

import com.vellerix.market.app.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 接口地址: 服务器地址加上 assets/url.properties 中该名称的路径.
 */
public final class MyProperUtil {
	private static Properties _urls;

	public static String getUrl(Context context, String key) {
		if (_urls == null) {
			Properties urls = new Properties();
			try {
				InputStream in = context.getAssets().open("url.properties");
				urls.load(in);
				in.close();
			} catch (IOException e) {
				// On a read failure _urls stays null, so the next call tries loading again.
				throw new IllegalStateException(e);
			}
			// Assigned only after a full load, so a half-read table is never cached.
			_urls = urls;
		}
		return new StringBuilder(AppContext.config.getIp()).append("/").append(_urls.getProperty(key)).toString();
	}
}
