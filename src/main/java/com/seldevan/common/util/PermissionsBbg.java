package com.seldevan.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.seldevan.common.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 动态权限请求处理类
 * <p>
 * 将会自动统一处理授权后数据.
 */
final public class PermissionsBbg {
	/**
	 * Watchers by permission name, with no locking. A watcher, and whatever it captures, stays
	 * referenced until a result for its permission removes it.
	 */
	private static Map<String, Set<WatcherPermission>> mapPermWatcher = new HashMap<String, Set<WatcherPermission>>();

	/**
	 * 添加权限监听器. int refused()负责回调权限不足,如果需要选择是否回调监听器,返回非0即会回调,如返回0,则不回调
	 * void granted()负责授权通过后回调.
	 * 
	 * @param permission
	 *            Manifest.permission.READ_PHONE_STATE, 权限如下
	 *            <p>
	 * 
	 *            及危险权限划分的权限组名:<br/>
	 *            日历 权限组 android.permission-group.CALENDAR
	 *            <ul>
	 *            READ_CALENDAR 读取日历事件
	 *            <ul/>
	 *            <ul>
	 *            WRITE_CALENDAR 添加或修改日历事件
	 *            </ul>
	 *            <ul>
	 *            <br/>
	 * 
	 *            相机 权限组 android.permission-group.CAMERA
	 *            <ul>
	 *            CAMERA 拍照或录制视频
	 *            </ul>
	 *            <br/>
	 * 
	 *            联系人 权限组 android.permission-group.CONTACTS
	 *            <ul>
	 *            READ_CONTACTS 读取你的联系人数据
	 *            </ul>
	 *            <ul>
	 *            WRITE_CONTACTS 写入你的联系人数据
	 *            </ul>
	 *            <ul>
	 *            GET_ACCOUNTS 访问 Google 帐户列表
	 *            </ul>
	 *            <br/>
	 * 
	 *            位置信息 权限组 android.permission-group.LOCATION
	 *            <ul>
	 *            ACCESS_FINE_LOCATION 访问精确的位置信息
	 *            </ul>
	 *            <ul>
	 *            ACCESS_COARSE_LOCATION 访问大概的位置信息
	 *            </ul>
	 *            <br/>
	 * 
	 *            麦克风 权限组 android.permission-group.MICROPHONE
	 *            <ul>
	 *            RECORD_AUDIO 录制音频
	 *            </ul>
	 *            <br/>
	 * 
	 *            电话 权限组 android.permission-group.PHONE
	 *            <ul>
	 *            READ_PHONE_STATE 读取电话状态.
	 *            </ul>
	 *            <ul>
	 *            CALL_PHONE 拨打电话号码
	 *            </ul>
	 *            <ul>
	 *            READ_CALL_LOG 读取通话记录
	 *            </ul>
	 *            <ul>
	 *            WRITE_CALL_LOG 写入通话记录
	 *            </ul>
	 *            <ul>
	 *            ADD_VOICEMAIL 添加语音邮件
	 *            </ul>
	 *            <ul>
	 *            USE_SIP 使用 SIP 视频/电话
	 *            </ul>
	 *            <ul>
	 *            PROCESS_OUTGOING_CALLS 查看、启动或停止拨打的电话
	 *            </ul>
	 *            <br/>
	 * 
	 *            传感器 权限组 android.permission-group.SENSORS
	 *            <ul>
	 *            BODY_SENSORS 访问传感器数据
	 *            </ul>
	 *            <br/>
	 * 
	 *            短信 权限组 android.permission-group.SMS
	 *            <ul>
	 *            SEND_SMS 发送短信
	 *            </ul>
	 *            <ul>
	 *            RECEIVE_SMS 接收短信
	 *            </ul>
	 *            <ul>
	 *            READ_SMS 读取手机或 SIM 卡上的短信
	 *            </ul>
	 *            <ul>
	 *            RECEIVE_MMS 接收彩信
	 *            </ul>
	 *            <ul>
	 *            RECEIVE_WAP_PUSH 接收彩信
	 *            </ul>
	 *            <ul>
	 *            READ_CELL_BROADCASTS 读取小区广播消息
	 *            </ul>
	 *            <br/>
	 * 
	 *            存储 权限组 android.permission-group.STORAGE
	 *            <ul>
	 *            READ_EXTERNAL_STORAGE 读取共享设备存储上的内容
	 *            </ul>
	 *            <ul>
	 *            WRITE_EXTERNAL_STORAGE 修改或删除共享设备存储中的内容
	 *            </ul>
	 * 
	 *            </p>
	 * @param watcher
	 *            监听处理类,当处理完成,时会自动删除,如果要继续监听,请再次添加监听对象.
	 */
	public static void addWatcherPermission(String permission,
			WatcherPermission watcher) {
		// A HashSet, so adding the same watcher twice keeps one entry; separate anonymous
		// instances are all kept.
		Set<WatcherPermission> set = mapPermWatcher.get(permission);
		if (set == null) {
			set = new HashSet<WatcherPermission>();
			mapPermWatcher.put(permission, set);
		}
		set.add(watcher);
	}

	/**
	 * A watcher registered for several permissions is called once for each of them that appears in
	 * the result.
	 */
	public static void addWatcherPermission(String[] permissions,
			WatcherPermission watcher) {
		for (int i = 0; i < permissions.length; i++) {
			addWatcherPermission(permissions[i], watcher);
		}
	}

	/**
	 * Must be forwarded from the Activity's onRequestPermissionsResult. The request code is not
	 * checked, so any result reaches every watcher of the listed permissions.
	 */
	public static void onRequestPermissionsResult(final Activity mAct,
			String[] permissions, int[] grantResults) {
		for (int i = 0, len = permissions.length; i < len; i++) {
			Set<WatcherPermission> watchers = mapPermWatcher.get(permissions[i]);
			if (watchers == null || watchers.size() <= 0) {
				continue;
			}
			final Iterator<WatcherPermission> itr = watchers.iterator();
			// granted：授予； refused：拒绝
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				while (itr.hasNext()) {// 授权,所有对象
					itr.next().granted();
					itr.remove();
				}
			} else {
				while (itr.hasNext()) {// 未授权,筛选监听器
					final WatcherPermission watcher = itr.next();
					// refused() runs again to build the message, so it should return the same id
					// both times, and any side effect repeats. With a null mAct, the watcher is
					// removed after the first call.
					if (watcher.refused() != 0 && mAct != null) {
						new AlertDialog.Builder(mAct)
								.setTitle(R.string.dialog_alert)
								.setMessage(watcher.refused())
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Removed only on Cancel. The click comes after this
												// loop has ended, so the iterator is no longer in
												// use. If the user opens settings or dismisses the
												// dialog otherwise, the watcher stays and runs on
												// the next result for this permission.
												watchers.remove(watcher);
											}
										})
								.setPositiveButton(
										R.string.go_grant,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Uri uriPackage = Uri
														.parse("package:"
																+ mAct.getPackageName());
												mAct.startActivity(new Intent(
														Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
														uriPackage));
											}
										}).create().show();
					} else {// 视为取消监听
						itr.remove();
					}
				}
			}
		}
	}

	/**
	 * 针对要求Activity必须的全新准入检查方式,如:我要拨打电话.而非提升权限到某种程度
	 * 
	 * @param activity
	 * @param perm
	 * @return
	 */
	public static boolean hasPerm(Activity activity, String perm) {
		// Returns false and requests the permission with code 0 when it is missing; the answer
		// arrives later through onRequestPermissionsResult.
		boolean isHas = false;
		if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
			// 因没有该权限而申请
			ActivityCompat.requestPermissions(activity, new String[] { perm }, 0);
		} else {
			isHas = true;
		}
		return isHas;
	}

	/**
	 * 针对要求Activity必须的全新准入检查方式,如:我要拨打电话.而非提升权限到某种程度
	 * 
	 * @param activity
	 * @param perms
	 * @return
	 */
	public static boolean hasPerm(Activity activity, String[] perms) {
		boolean isHas = false;
		for (int i = 0, len = perms.length; i < len; i++) {
			// On the first missing entry the whole array is requested, including permissions
			// already granted.
			if (ContextCompat.checkSelfPermission(activity, perms[i]) != PackageManager.PERMISSION_GRANTED) {
				// 因没有该权限而申请
				ActivityCompat.requestPermissions(activity, perms, 0);
				return isHas;
			}
		}
		isHas = true;
		return isHas;
	}

	/**
	 * refused() returns a string resource id for the explanation dialog, or 0 to drop the watcher
	 * without a dialog.
	 */
	public static interface WatcherPermission {
		/**
		 * 负责授权通过后状态数据.
		 */
		void granted();

		/**
		 * 负责回调权限不足
		 * 
		 * @return 是否回调权限不足的回调,如需要请返回非0资源Id,否则返回0.
		 */
		int refused();

	}

}
