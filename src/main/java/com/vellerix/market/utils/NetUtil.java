/*
 * Reports whether the device has a connected active network, using the system ConnectivityManager.
 */
package com.vellerix.market.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {	
	/**
	 * 检查网络是否已经连接
	 * @param context Context实例
	 * @return 是否已经连接的boolean值
	 */
	public static boolean isConnected(Context context){
		//获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false.
        return ni != null && ni.isConnected();
	}
}
