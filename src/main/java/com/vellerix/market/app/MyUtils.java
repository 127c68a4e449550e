/*
 * Adds app-level static helpers on top of the common MyUtils: password and phone-number checks,
 * date formatting, calling and dialing, turning integer amounts in hundredths into text, and
 * building a share link and a POST body. checkPasswd and call report problems with a toast instead
 * of throwing.
 */
package com.vellerix.market.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.vellerix.market.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MyUtils extends com.seldevan.common.util.MyUtils {
    public static boolean isEmpty(String value) {
        return value == null || "".equals(value);
    }

    /**
     * Valid means 6 to 15 characters. Null or empty, too short and too long each show their own
     * toast and return false.
     */
    public static boolean checkPasswd(Context context, String passwd) {
        boolean pd = false;
        if (isEmpty(passwd)) {// 密码为空
            Toast.makeText(context, R.string.t_passwd_null, Toast.LENGTH_SHORT).show();
        } else if (passwd.length() < 6) {// 密码长度不能小于6
            Toast.makeText(context, R.string.t_passwd_short, Toast.LENGTH_SHORT).show();
        } else if (passwd.length() > 15) {// 密码长度不能大于15
            Toast.makeText(context, R.string.t_passwd_too_long, Toast.LENGTH_SHORT).show();
        } else {
            pd = true;
        }
        return pd;
    }

    public static String getFormatDate(Date date) {
        // A fresh formatter per call uses the device's default locale and time zone and is never
        // shared between threads.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDate.format(date);
    }

    public static String getFormatDate(long date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDate.format(new Date(date));
    }

    /**
     * 打电话
     *
     * @param tel
     */
    public static void call(Context context, String tel) {
        if (tel == null) {
            Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT).show();
        } else {
            // Without CALL_PHONE no call is placed: the permission is requested with code 23, and
            // the user must try again afterwards. In this branch context must be an Activity or
            // the cast fails.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 23);
                Toast.makeText(context, R.string.t_tel_permission, Toast.LENGTH_LONG).show();
            } else {
                Intent call = new Intent();
                call.setAction(Intent.ACTION_CALL);
                call.setData(Uri.parse("tel:" + tel));
                context.startActivity(call);
            }
        }
    }

    /**
     * 打电话号码
     *
     * @param tel
     */
    public static void dial(Context context, String tel) {
        if (tel == null) {
            Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT).show();
        } else {
            Intent call = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in, so no permission check
            // is made.
            call.setAction(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + tel));
            context.startActivity(call);
        }
    }

    private static String parse(final float fNum) {
        String sNum = String.valueOf(fNum);
        // Drops a trailing .0 so whole values print without decimals, e.g. 2.0 becomes 2 while 1.5
        // stays.
        if (sNum.endsWith(".0")) {
            sNum = sNum.replace(".0", "");
        }
        return sNum;
    }

    public static String getRealValue(int value) {
        // Divides by 100 as a float: 150 gives 1.5, and 200 gives 2.0, printed as 2.
        return parse(value / 100.0f);
    }

    public static boolean isPhonenum(String contact) {
        int len = contact.length();

        // Accepts three shapes: 11 characters, the first from [0,1] and the rest digits; 12
        // characters starting with 0 and split by one hyphen into 3+8 or 4+7, e.g. 010-12345678;
        // or 7 to 8 digits not starting with 0. A null contact throws.
        return (contact.matches("[0,1][0-9]+") && len == 11) ||
                (contact.matches("[0][0-9]+[-]?[0-9]+") && len == 12 && contact.split("-").length == 2 && (contact.split("-")[0].length() == 3 && contact.split("-")[1].length() == 8
                        || contact.split("-")[0].length() == 4 && contact.split("-")[1].length() == 7)) ||
                (contact.matches("[1-9][0-9]+") && contact.length() > 6 && contact.length() < 9);
    }


    public static StringBuilder getLink(long fid) {
        // For fid 42 this gives the configured address followed by /wechat/index.html?42#2.
        return new StringBuilder(AppContext.config.getIp()).append("/wechat/index.html?").append(fid).append("#2");
    }

    public static Map<String, Object> packPostData(Map<String, Object> map) {
        // The whole map becomes one JSON string under the single key data, e.g. {a=1} gives data
        // mapped to {"a":1}.
        JSONObject object = new JSONObject(map);
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("data", object.toString());
        return postData;
    }
}
