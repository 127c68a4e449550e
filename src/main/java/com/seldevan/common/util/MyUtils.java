/*
 * Static helpers for an Android app: money and date formatting from integer values, phone number
 * checks and calling, stock alert dialogs, external-storage paths, and posting bug reports. The
 * two init overloads fill static fields that later calls read without checks. init(Resources) must
 * run before getString or any getMoneyWithLabel, and init(Application, ...) must run before
 * addBugInfo builds its request. Money values are whole hundredths formatted by appendMoney. Day
 * values pack year, zero-based month and day into one int. A set of rejected password hashes links
 * cacheErrorPasswd to the check inside showDialogPasswd.
 */
package com.seldevan.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.AppManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyUtils {
	/**
	 * Read by addBugInfo for the package manager and package name; null until init(Application,
	 * BbgConfigCommon) runs.
	 */
	private static Application _application;
	private static Resources _res;
	/**
	 * May be null; addBugInfo then sends placeholder host and source values and omits the user
	 * fields.
	 */
	private static BbgConfigCommon _configCommon;

	static void init(Application application, BbgConfigCommon configCommon) {
		MyUtils._application = application;
		MyUtils._configCommon = configCommon;
	}

	/**
	 * Also seeds the shared money buffer with the R.string.money text; getMoneyWithLabel deletes
	 * from index 1, so only the first character of that text survives as the label.
	 */
	static void init(Resources mRes) {
		_res = mRes;
		_sbMoney = new StringBuilder(mRes.getString(R.string.money));
	}

	/**
	 * Trims, then removes every space, so "12 34 5 " becomes "12345"; tabs and other whitespace
	 * inside the text stay.
	 */
	public static String getTextTelAndAccountInput(EditText et) {
		return et.getText().toString().trim().replace(" ", "");
	}

	public static String getString(int resid) {
		return _res.getString(resid);
	}

	public static String getString(int id, Object... formatArgs) {
		return _res.getString(id, formatArgs);
	}

	/**
	 * 用于标准源是否具备指定标准,可用于分类,判断等该用途.
	 * 
	 * @param source
	 *            源
	 * @param standard
	 *            标准
	 * @return 是否满足标准
	 */
	public static final boolean and(int source, int standard) {
		// True only if every bit of standard is set in source: source 6 (110) with standard 2
		// (010) gives true, with standard 1 gives false; standard 0 always gives true.
		return (source & standard) == standard;
	}

	/**
	 * Passes Calendar's zero-based month, so 26 May 2015 packs to 20150426; setCalendar and
	 * getDayFull read the month back the same way.
	 */
	public static final int getDay(Calendar cld) {
		return getDay(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH),
				cld.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 2015-5-26转为:20150526 为了方便进行值得比较,例如比较大小和生日.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static final int getDay(int year, int month, int day) {
		// No range checks; packed values sort in date order only while month and day each stay
		// below 100.
		return year * 10000 + month * 100 + day;
	}

	public static final Calendar getCalendar(int day) {
		// Starts from the current time, so hour, minute and second keep their current values and
		// only the date fields are set.
		Calendar cld = Calendar.getInstance();
		setCalendar(cld, day);
		return cld;
	}

	/**
	 * 20150526转为可用的日历.
	 * 
	 * @param cld
	 * @param day
	 */
	public static final void setCalendar(Calendar cld, int day) {
		// Unpacks the getDay layout: 20150426 gives year 2015, remainder 426, month 4 (May,
		// zero-based) and day 26.
		int year = day / 10000;
		int i = day % 10000;
		cld.set(year, i / 100, i % 100);
	}

	/** Money缓存,便于加速转换 */
	protected static StringBuilder _sbMoney;

	/**
	 * int类型金额转换为数字.
	 * 
	 * @param val
	 *            int类型金额
	 * @return [带标签]
	 */
	public static String getMoneyWithLabel(int val) {
		// Deleting from index 1 drops the previous amount but keeps the label character; with a
		// label L, val 1250 gives L12.5.
		StringBuilder sb = _sbMoney;
		sb.delete(1, sb.length());
		appendMoney(sb, val);
		return sb.toString();
	}

	public static CharSequence getMoneyWithLabel(Integer valNoInfo) {
		// Null yields an empty string rather than a bare label.
		return valNoInfo != null ? getMoneyWithLabel(valNoInfo.intValue()) : "";
	}

	/**
	 * 一般用于无需要元标签
	 * 
	 * @param val
	 * @return
	 */
	public static StringBuilder getMoneyNum(int val) {
		StringBuilder sb = new StringBuilder();
		appendMoney(sb, val);
		return sb;
	}

	/**
	 * Null gives an empty builder; each call builds a fresh one, unlike getMoneyWithLabel.
	 */
	public static StringBuilder getMoneyNum(Integer valNoInfo) {
		StringBuilder sb = new StringBuilder();
		if (valNoInfo != null) {
			appendMoney(sb, valNoInfo.intValue());
		}
		return sb;
	}

	private static void appendMoney(StringBuilder sb, int val) {
		// val is in hundredths. Integer division truncates toward zero, so -50 / 100 is 0 and the
		// sign would be lost; the -0 branch keeps it, giving -0.5. From -100 down the quotient
		// already carries the sign, e.g. -150 gives -1.5.
		sb.append(val < 0 && val > -100 ? "-0" : String.valueOf(val / 100));
		// Java's remainder takes the sign of val, so -150 % 100 is -50; it is negated below before
		// printing.
		int tail = val % 100;
		if (tail != 0) {
			sb.append(".");
			if (tail < 0) {
				tail = 0 - tail;
			}
			// Tail 5 prints 05, tail 50 drops its trailing zero to print 5, tail 34 prints 34. So
			// 1205 gives 12.05, 1250 gives 12.5 and 1200 gives 12.
			if (tail < 10) {
				sb.append("0");
			} else if (tail % 10 == 0) {
				tail = tail / 10;
			}
			sb.append(tail);
		}
	}

	/**
	 * long类型金额转换为数字.
	 * 
	 * @param val
	 *            long类型金额
	 * @return [带标签]
	 */
	public static StringBuilder getMoneyWithLabel(long val) {
		// Same layout as appendMoney but without dropping a trailing zero, so 1250L gives L12.50
		// here and L12.5 from the int overload. It returns the shared buffer itself, so its
		// contents change on the next getMoneyWithLabel call; take toString if the text must be
		// kept.
		StringBuilder sb = _sbMoney;
		sb.delete(1, sb.length());
		sb.append(val < 0 && val > -100 ? "-0" : String.valueOf(val / 100));
		long tail = val % 100;
		if (tail != 0) {
			sb.append(".");
			if (tail < 0) {
				tail = 0 - tail;
			}
			if (tail < 10) {
				sb.append("0");
			}
			sb.append(tail);
		}
		return sb;
	}

	public static final void showToastNull(final Context context, int resid) {
		// Message is the resid text followed by the R.string.t_cannot_null text, shown as a short
		// toast.
		Resources res = context.getResources();
		Toast.makeText(
				context,
				new StringBuilder(res.getString(resid)).append(res
						.getString(R.string.t_cannot_null)), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 彻底重启App
	 */
	public static void restart(Context mContext) {
		// Finishes the tracked activities first, then asks for the login activity from
		// BbgConfigCommon before ending the process.
		AppManager.getAppManager().finishAllActivity();
		Intent intent = new Intent(mContext, BbgConfigCommon.getIns()
				.getActLogin());
		// Needed when mContext is not an Activity, since starting an activity from another context
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// Ends the process right after handing the start request to the system, which also drops
		// all static state in this class, including the password cache.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Holds values passed to cacheErrorPasswd. showDialogPasswd compares the hashed input against
	 * it, so entries match only if they are cached in that same hashed form. Kept until
	 * clearErrorPasswdCache or the process ends.
	 */
	private static Set<String> errorPasswd = new HashSet<String>();

	/**
	 * 密码格式是否错误
	 * 
	 * @param passwd
	 * @return
	 */
	public static final boolean isPasswdFormatError(String passwd) {
		// 6 to 20 characters pass, so a length of 5 or 21 fails; a null argument throws.
		int len = passwd.length();
		return len < 6 || len > 20;
	}

	public static final boolean isPasswdError(String passwdMd5) {
		return errorPasswd.contains(passwdMd5);
	}

	/**
	 * 缓存错误的密码数据,不可多次验证
	 * 
	 * @param passwd
	 */
	public static final void cacheErrorPasswd(String passwd) {
		errorPasswd.add(passwd);
	}

	/**
	 * 清除错误密码缓存
	 */
	public static final void clearErrorPasswdCache() {
		errorPasswd.clear();
	}

	/**
	 * 针对设置状态并仅含有提示无其他组件的情况.
	 * 
	 * @param mContext
	 */
	public static final void showDialogRqSuc(Context mContext) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.t_set_suc)
				.setPositiveButton(R.string.known, null).create().show();
	}

	/**
	 * 针对未授权问题.
	 * 
	 * @param mContext
	 * @param residPerm
	 *            需要的权限显示文本.
	 */
	public static final void showDialogNoPerm(Context mContext, int residPerm) {
		// Replaces every ? in the R.string.dm_no_perm text with the residPerm text.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(
						new StringBuilder(mContext.getString(R.string.dm_no_perm)
								.replace("?", mContext.getString(residPerm))))
				.setPositiveButton(R.string.known, null).create().show();
	}

	/**
	 * 弹出窗口,输入密码
	 * 
	 * @param mContext
	 * @param callback
	 *            json:passwd
	 */
	public static final void showDialogPasswd(final Context mContext,
			final CallbackBbg callback) {
		final EditText etPasswd = new EditText(mContext);
		etPasswd
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Buttons get null listeners here and real ones after show(). getButton returns the
		// buttons only once the dialog is shown, and replacing the click listener stops the
		// positive button from closing the dialog when the password is rejected.
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.dt_input_passwd).setView(etPasswd)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, null).create();
		dialog.show();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without calling the callback.
				dialog.cancel();
			}
		};
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				listener);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed before the length check, so surrounding spaces don't count.
						String passwd = etPasswd.getText().toString().trim();
						if (MyUtils.isPasswdFormatError(passwd)) {
							Toast.makeText(mContext, R.string.t_passwd_error,
									Toast.LENGTH_SHORT).show();
						} else {
							// Hashed by SignatureUtil.convertMD5 before the cache lookup and
							// before being passed on, so the callback never sees the plain text.
							passwd = SignatureUtil.convertMD5(passwd);
							if (MyUtils.isPasswdError(passwd)) {
								Toast.makeText(mContext,
										R.string.t_passwd_error,
										Toast.LENGTH_SHORT).show();
							} else {
								dialog.cancel();
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("passwd", passwd);
								// Callback receives a JSON object with one key, passwd, holding
								// the hash.
								callback.suc(new JSONObject(map));
							}
						}
					}
				});
	}

	/**
	 * 复制到粘贴板.
	 * 
	 * @param mContext
	 * @param cont
	 */
	public static final void copy(final Context mContext, CharSequence cont) {
		// setText replaces whatever text was on the clipboard.
		ClipboardManager cbm = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cbm.setText(cont);
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dt_copy)
				.setMessage(cont)
				.setNegativeButton(R.string.confirm, null)
				.setPositiveButton(R.string.dbt_paste,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The paste button sends the user to the home screen rather than
								// pasting anywhere; the copied text stays on the clipboard for
								// another app.
								Intent home = new Intent(Intent.ACTION_MAIN);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								home.addCategory(Intent.CATEGORY_HOME);
								mContext.startActivity(home);
							}
						}).create().show();
	}

	/**
	 * 号码未抢到,显示客服电话拨打框
	 * 
	 * @param mContext
	 * @param jo
	 */
	public static final void showDialogRsNoCodeBbg(Context mContext,
			JSONObject jo) {
		// Uses the msg field of jo as the dialog message.
		showDialogRsNoCodeBbg(mContext, BbgJSONUtil.getString(jo, "msg"));
	}

	/**
	 * 号码未抢到,显示客服电话拨打框
	 * 
	 * @param mContext
	 * @param msg
	 */
	public static final void showDialogRsNoCodeBbg(final Context mContext,
			CharSequence msg) {
		final AlertDialog dg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.dt_bbg_uncode).setMessage(msg)
				.setPositiveButton(R.string.lg_dbt_bbg, null)
				.setNegativeButton(R.string.cancel, null).create();
		// Shown before getButton, which returns the buttons only after show().
		dg.show();
		// 拨打
		dg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This listener replaces the default one, so pressing the call button
						// leaves the dialog open.
						call(mContext, "13000000000");
					}
				});

		// 取消,关闭对话框
		dg.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An explicit cancel is needed because the default dismiss-on-click was
						// replaced.
						dg.cancel();
					}
				});
	}

	/**
	 * 帐号添加成功弹窗.
	 * 
	 * @param callbackAddContinue
	 *            只有一个接口,不传递其他参数.
	 */
	public static void showDialogAddSuc(final Activity mContext,
			String account, String appName, String serverName, String descr,
			final CallbackBbg callbackAddContinue) {
		// Inflated with a null parent, so layout parameters on the root of account_add_suc are not
		// applied.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.account_add_suc, null);
		((TextView) v.findViewById(R.id.aas_tv_download)).setText(getString(
				R.string.bbg_download, serverName, appName));
		((TextView) v.findViewById(R.id.aas_tv_account)).setText(account);
		((TextView) v.findViewById(R.id.aas_tv_descr)).setText(descr);
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.account_add_dt_suc)
				.setView(v)
				.setNegativeButton(R.string.dt_add_continue,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Passes null, since this callback carries no data.
								callbackAddContinue.suc(null);
							}
						})
				.setPositiveButton(R.string.dt_add_neg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Ends the hosting activity, which is why this method takes an
								// Activity rather than a Context.
								mContext.finish();
							}
						}).create().show();
	}

	public static String getFormatDate(long time){
	    // A new formatter on each call, using the device's default locale and time zone.
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    return simpleDateFormat.format(new Date(time));
	}
		
	/**
	 * 获取失效时间的格式化样式.
	 * <p>
	 * 为了统一以下展示的失效时间格式:
	 * <ul>
	 * 失效时间【24小时以内】：xx:xx
	 * </ul>
	 * <ul>
	 * 失效时间【跨<=24h】：xx:xx
	 * </ul>
	 * <ul>
	 * 失效时间【跨>24h】：xx-xx xx:xx
	 * </ul>
	 * 
	 * @param timeExpe
	 *            失效时间
	 * @param timeOrder
	 *            下单时间
	 * @return 需要展示的时间格式
	 */
	public static String getTimeExpe(long timeExpe, long timeOrder) {
		// A non-positive expiry means no time and returns null, so callers must handle null.
		if (timeExpe > 0) {
			Calendar cld = Calendar.getInstance();
			cld.setTimeInMillis(timeExpe);
			StringBuilder sbTimeExpe = new StringBuilder();
			// A gap over 86,400,000 ms (24 hours) adds the date. For example, an order at 1 Mar
			// 09:00 with expiry 2 Mar 14:05 gives 03-02 14:05, while expiry 2 Mar 08:00 is under
			// 24 hours and gives 08:00 even though the day changed.
			if (timeExpe - timeOrder > 24 * 60 * 60 * 1000) {
				// 跨一天显示
				// 使用mm-dd hh:mm
				appendNumTime(sbTimeExpe, cld.get(Calendar.MONTH) + 1);
				sbTimeExpe.append("-");
				appendNumTime(sbTimeExpe, cld.get(Calendar.DAY_OF_MONTH));
				sbTimeExpe.append(" ");
			}
			// 使用hh:mm
			appendNumTime(sbTimeExpe, cld.get(Calendar.HOUR_OF_DAY));
			sbTimeExpe.append(":");
			appendNumTime(sbTimeExpe, cld.get(Calendar.MINUTE));

			return sbTimeExpe.toString();
		} else {
			return null;
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero; two-digit values pass through unchanged.
	 */
	protected static final void appendNumTime(StringBuilder sb, int num) {
		if (num < 10) {
			sb.append('0');
		}
		sb.append(num);
	}

	/**
	 * 返回格式:yyyy-MM-dd
	 * 
	 * @param day
	 * @return
	 */
	public static final StringBuilder getDayFull(int day) {
		// Day uses the getDay layout with a zero-based month, so 20150426 becomes 2015-05-26.
		int year = day / 10000;
		int i = day % 10000;
		int month = i / 100;
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		// The check is month below 9 because month + 1 is what gets printed: month 8 prints 09,
		// and month 9 prints 10 with no padding.
		if (month < 9) {
			sb.append("0");
		}
		sb.append(month + 1);
		sb.append("-");
		i = i % 100;
		if (i < 10) {
			sb.append("0");
		}
		return sb.append(i);
	}

	/**
	 * 返回格式:MM-dd,并且无年的部分
	 * 
	 * @param day
	 * @return
	 */
	public static final StringBuilder getDayNoYear(int day) {
		// The remainder discards the year digits; 20151105 gives 12-05.
		int i = day % 10000;
		int month = i / 100;
		StringBuilder sb = new StringBuilder();
		if (month < 9) {
			sb.append("0");
		}
		sb.append(month + 1);
		sb.append("-");
		i = i % 100;
		if (i < 10) {
			sb.append("0");
		}
		return sb.append(i);
	}

	/**
	 * 返回格式:yyyy-MM-dd
	 * 
	 * @param year
	 * @param month
	 *            以0为索引
	 * @param day
	 * @return
	 */
	public static final StringBuilder getDayText(int year, int month, int day) {
		// Month is zero-based and day is printed as given, so (2015, 0, 7) gives 2015-01-07.
		StringBuilder sb = new StringBuilder();
		sb.append(year).append("-");
		if (month < 9) {
			sb.append("0");
		}
		sb.append(month + 1);
		sb.append("-");
		if (day < 10) {
			sb.append("0");
		}
		return sb.append(day);
	}

	/**
	 * 可用于判断手机号.
	 * 
	 * @param mContext
	 *            是否查和提示数据
	 * @param tel
	 *            需要判断的号码
	 * @return 是否正确
	 */
	public static boolean isPhonenum(Context mContext, String tel) {
		// Three shapes pass: 11 digits starting with 0 or 1; 12 characters starting with 0 that
		// split on a hyphen into 3+8 or 4+7 digits; or 7 to 8 digits not starting with 0.
		boolean isPhonenum = true;
		if (tel == null || tel.length() == 0) {
			isPhonenum = false;
			if (mContext != null) {
				Toast.makeText(mContext, R.string.t_tel_null,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			int len = tel.length();
			if (tel.matches("[01][0-9]+") && len == 11) {
			} else if (tel.matches("[0][0-9]+[-]?[0-9]+") && len == 12) {
				// Twelve digits with no hyphen split into one part and fail here, as does a hyphen
				// in the wrong place: 010-12345678 passes, 01012-345678 fails.
				String[] s = tel.split("-");
				if (!(s.length == 2 && (s[0].length() == 3 && s[1].length() == 8 || s[0].length() == 4
						&& s[1].length() == 7))) {
					isPhonenum = false;
				}
			} else if (tel.matches("[1-9][0-9]+") && tel.length() > 6
					&& tel.length() < 9) {
			} else {
				isPhonenum = false;
			}

			// A toast appears only when a context is given; with a null context the check runs
			// silently.
			if (mContext != null && !isPhonenum) {
				Toast.makeText(mContext, R.string.t_tel_illegal,
						Toast.LENGTH_SHORT).show();
			}
		}
		return isPhonenum;
	}

	/**
	 * 进行打电话，并且验证用户是否禁止了电话权限
	 */
	public static void call(final Context context, final String tel) {
		// Only null is rejected here; the number's format isn't checked.
		if (tel == null) {
			Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Places the call at once with ACTION_CALL when the permission is already granted;
			// otherwise it registers a watcher and asks for the permission.
			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				Intent call = new Intent();
				call.setAction(Intent.ACTION_CALL);
				call.setData(Uri.parse("tel:" + tel));
				context.startActivity(call);
			} else {
				// PermissionsBbg.onRequestPermissionsResult runs this watcher. On grant it places
				// the call. On denial, refused opens the dialer with the number and returns 0, so
				// no settings dialog appears and the watcher is removed.
				PermissionsBbg.addWatcherPermission(Manifest.permission.CALL_PHONE,
						new PermissionsBbg.WatcherPermission() {
							@Override
							public int refused() {
								dial(context, tel);
								return 0;
							}

							@Override
							public void granted() {
								Intent call = new Intent();
								call.setAction(Intent.ACTION_CALL);
								call.setData(Uri.parse("tel:" + tel));
								context.startActivity(call);
							}
						});
				// The cast requires context to be an Activity; any other Context type throws
				// ClassCastException here. PermissionsBbg.onRequestPermissionsResult takes no
				// request code, so 23 plays no part in finding the watcher.
				android.support.v4.app.ActivityCompat.requestPermissions(
						(Activity) context, new String[] { Manifest.permission.CALL_PHONE }, 23);
			}
		}
	}

	public static void dial(Context context, String tel) {
		if (tel == null) {
			Toast.makeText(context, R.string.t_tel_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			// ACTION_DIAL only opens the dialer with the number filled in, so it needs no
			// CALL_PHONE permission.
			Uri uri = Uri.parse("tel:" + tel);
			Intent call = new Intent();
			call.setAction(Intent.ACTION_DIAL);
			call.setData(uri);
			context.startActivity(call);
		}
	}

	/**
	 * 获取指定目录绝对路径
	 * 
	 * @param mContext
	 * @param dirs
	 *            子目录. 注意目录不支持多级别.
	 * @return
	 */
	public static String getExternalFilesDir(Context mContext, String[] dirs) {
		// App-specific external storage; getExternalFilesDir(null) can return null when shared
		// storage is unavailable.
		StringBuilder sbPath = new StringBuilder(mContext
				.getExternalFilesDir(null).getAbsolutePath());
		// Each entry gets its own mkdir, which creates only the last directory, so each entry must
		// be a single name: {"img", "cache"} yields base/img/cache/ with both made in order. The
		// result ends with a slash.
		for (int i = 0; i < dirs.length; i++) {
			sbPath.append("/").append(dirs[i]);
			File file = new File(sbPath.toString());
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return sbPath.append("/").toString();
	}

	/**
	 * Environment.getExternalStorageDirectory();
	 * 
	 * @param dirs
	 *            子目录. 注意目录不支持多级别.
	 * @return
	 */
	public static String getExternalFilesDir(String[] dirs) {
		// Base is the shared external storage root joined with the English app name from
		// BbgConfigCommon; entries are then made one level at a time as in the other overload.
		StringBuilder sbPath = new StringBuilder(Environment
				.getExternalStorageDirectory().getAbsolutePath()).append("/")
				.append(BbgConfigCommon.getIns().getAppNameEn());
		for (int i = 0; i < dirs.length; i++) {
			sbPath.append("/").append(dirs[i]);
			File file = new File(sbPath.toString());
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return sbPath.append("/").toString();
	}

	public static void showDialogNoNet(final Context mContext,
			DialogInterface.OnClickListener listenerTryAgain) {
		// The try-again button runs listenerTryAgain; the known button just closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.dm_no_net)
				.setNegativeButton(R.string.known, null)
				.setPositiveButton(R.string.try_again, listenerTryAgain)
				.create().show();
	}

	/**
	 * 上报错误信息
	 * 
	 * @param classSource
	 *            错误源
	 * @param code
	 *            错误代码
	 * @param info
	 *            错误相关信息
	 */
	public static void addBugInfo(final Class classSource, final int code,
			final CharSequence info) {
		// The response is ignored; only the form body built in request matters.
		NetBbg.postFormNoReponseBodyUi(new NetBbg.PostFormNoResultBody() {

			@Override
			public void response(JSONObject jo) {

			}

			@Override
			public String urlPath() {
				return NetUrlCommon.ADD_BUG_INFO;
			}

			@Override
			public String request() {
				// Builds key=value pairs joined by &. Without config it sends hostId=null&source=0
				// and leaves out the udid, uid and fk fields.
				StringBuilder sbData = new StringBuilder("hostId=");
				if (_configCommon != null) {
					sbData.append(_configCommon.getHostId()).append("&source=")
							.append(_configCommon.getTerm());
				} else {
					sbData.append("null&source=0");
				}
				sbData.append("&location=").append(classSource.getName())
						.append("&type=").append(code);

				// Needs init(Application, BbgConfigCommon) to have run, since _application is read
				// without a null check.
				PackageManager mPackageManager = _application
						.getPackageManager();
				try {
					PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
							_application.getPackageName(),
							PackageManager.GET_ACTIVITIES);
					// The version field is left out if the package lookup fails.
					sbData.append("&version=").append(mPackageInfo.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				sbData.append("&device=");
				appendDeviceInfo(sbData);

				if (_configCommon != null) {
					sbData.append("&udid=")
							.append(_configCommon.getMainDO().getUdid())
							.append("&uid=")
							.append(_configCommon.getMainDO().getUid())
							.append("&fk=")
							.append(_configCommon.getMainDO().getId());
				}

				// Only info is URL-encoded, since free text may hold & or = that would split the
				// pairs; the other fields are appended as they are.
				try {
					// info内容需要UrlEncode,避免干扰后台.
					sbData.append("&info=").append(
							URLEncoder.encode(info.toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return sbData.toString();
			}
		});
	}

	/**
	 * 拼接设备相关信息.
	 * 
	 * @param sb
	 */
	public static final void appendDeviceInfo(StringBuilder sb) {
		// Builds one dash-joined string of build properties, each preceded by its name.
		sb.append("MODEL-")
				.append(Build.MODEL)
				.append("-BOARD-")
				.append(Build.BOARD)
				.append("-BRAND-")
				.append(Build.BRAND)
				.append("-CPU_ABI-")
				.append(Build.CPU_ABI)
				.append("-DEVICE-")
				.append(Build.DEVICE)
				.append("-DISPLAY-")
				.append(Build.DISPLAY)
				.append("-ID-")
				.append(Build.ID)
				.append("-MANUFACTURER-")
				.append(Build.MANUFACTURER)
				.append("-PRODUCT-")
				.append(Build.PRODUCT)
				.append("-RELEASE-")
				.append(Build.VERSION.RELEASE)
				.append("-SDK_INT-")
				.append(Build.VERSION.SDK_INT);
	}

}
