/*
 * Asks a server for newer app versions, prompts the user, downloads the APK and hands it to the
 * system installer. checkNewVersion requests the version list, and its response handler passes the
 * list to checkVersion. checkVersion ORs every entry's tag bits and keeps the last entry's name as
 * serverVersion, then decides whether to show the update dialog. Accepting may clear the login id
 * or database files, and it opens the download dialog once storage permission is held. A
 * background thread writes the file and reports through handler, which drives the progress ring
 * and starts installation; declining a mandatory update exits the app.
 */
package com.seldevan.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.R;
import com.seldevan.common.activity.AppManager;
import com.seldevan.common.widget.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateManager {
    /* 提示需要更新 */
    private final int BIT_UPDATE_MUST = 0x01;
    /* 提示更新但可以选择忽略 */
    private final int BIT_UPDATE_ALERT = 0x02;
    /* 清除WIDloc重新登录 */
    private final int BIT_UPDATE_RELOGIN = 0x04;
    /* 清除数据库缓存数据重新来过 */
    private final int BIT_UPDATE_CLEAR_DATABASE = 0x08;
    /**
     * Used to build dialogs, inflate views and start the installer.
     */
    private Activity context;
    /* 更新进度条 */
    private RoundProgressBar mProgress;
    /**
     * Null until the first download dialog is built; afterwards it keeps a second download from
     * starting.
     */
    private Dialog downloadDialog;
    /* 服务器上的版本名称 */
    private String serverVersion;
    /* 标记是否点击更新 */
    private boolean isClickUpdate;
    /* 标记是否强制更新 */
    private boolean isUpdateMust;
    /* 记录进度条数量 */
    private int progress;
    /* 为false时中断下载 */
    private boolean interceptFlag = true;
    /* 下载中 */
    private final int DOWN_UPDATE = 1;
    /* 下载完成 */
    private final int DOWN_OVER = 2;
    private BbgConfigCommon _config;
    /**
     * The config's local path followed by the app's English name and ".apk".
     */
    private final String saveFileName;
    /**
     * The URL prefix is the APK server, "a/", app name, "-", APK prefix and a trailing "-".
     * downloadApk appends serverVersion and ".apk". Example: server "s/", name "n", prefix "p" and
     * version "1.2" give "s/a/n-p-1.2.apk".
     */
    private final String apkUri;

    public UpdateManager(Activity context) {
        this._config = BbgConfigCommon.getIns();
        saveFileName = new StringBuilder(this._config.getLocalPath()).append(this._config.getAppNameEn())
                .append(".apk").toString();
        apkUri = new StringBuilder(this._config.getApkServer()).append("a/").append(this._config.getAppNameEn())
                .append("-").append(this._config.getApkPre()).append("-").toString();
        this.context = context;
    }

    /**
     * @param isClickUpdate 是否点击更新
     */
    public void checkNewVersion(final boolean isClickUpdate) {
        // Kept so checkVersion still shows the dialog, with no MUST or ALERT bit, when the user
        // started the check.
        this.isClickUpdate = isClickUpdate;
        // The query sends the device term and the current version code.
        final StringBuilder sb = new StringBuilder(NetUrlBbg.APP_VERSION)
                .append("?device=").append(_config.getTerm())
                .append("&code=").append(_config.getVersion());
        NetBbg.getBbgUi(sb, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A failed reply is dropped without any message. An empty list shows the "newest
                // version" notice only for a user-started check.
                if (NetBbg.isSuc(msg)) {
                    final JSONObject data = JSONUtil.getJSONObject((JSONObject) msg.obj, "data");
                    final JSONArray array = JSONUtil.getJSONArray(data, "list");
                    if (array.length() > 0) {
                        UpdateManager.this.checkVersion(array);
                    } else if (isClickUpdate) {
                        showNoticeDialog();
                    }
                }
            }
        });
    }

    /**
     * 判断版本号
     */
    private void checkVersion(JSONArray array) {
        // tag collects every entry's bits, so one MUST entry forces the update even if other
        // entries only alert. Example: tags 0x02 and 0x05 give 0x07, a mandatory update that also
        // triggers relogin.
        int tag = 0;
        List<ItemVersion> listVersion = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            ItemVersion item = new ItemVersion(JSONUtil.getJSONObjectAt(array, i));
            tag |= item.tag;
            listVersion.add(item);
            // Overwritten on each pass, so the last entry's name is shown in the dialog and
            // downloaded.
            serverVersion = item.name;
        }

        // The checks run in priority order: MUST, then ALERT, then a manual check. When none
        // applies, nothing is shown.
        if (MyUtils.and(tag, BIT_UPDATE_MUST)) {
            this.isUpdateMust = true;
            showDialogUpdate(tag);
        } else if (MyUtils.and(tag, BIT_UPDATE_ALERT)) {
            this.isUpdateMust = false;
            showDialogUpdate(tag);
        } else if (isClickUpdate) {
            this.isUpdateMust = false;
            showDialogUpdate(tag);
        }
    }

    /**
     * 显示提示更新对话框
     */
    private void showDialogUpdate(final int tag) {
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        TextView tvVersion = (TextView) v.findViewById(R.id.du_tv_version);
        tvVersion.setText(this.serverVersion);
        if (this.isUpdateMust) {
            // The must-update notice view is revealed only for mandatory updates.
            v.findViewById(R.id.du_tv_must).setVisibility(View.VISIBLE);
        }
        try {
            new AlertDialog.Builder(context).setTitle(R.string.du_dt)
                    .setView(v)
                    .setPositiveButton(R.string.du_dp, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (MyUtils.and(tag, BIT_UPDATE_RELOGIN)) {
                                // Stores the current widloc negated through the shared
                                // preferences, so a positive id is replaced by its negative.
                                UpdateManager.this._config.getSharedPref().saveWidloc(0 - UpdateManager.this._config.getWidloc());
                            }
                            if (MyUtils.and(tag, BIT_UPDATE_CLEAR_DATABASE)) {
                                clearDataBase();
                            }
                            // 申请下载需要的权限
                            if (PermissionsBbg.hasPerm(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showDownloadDialog();
                            } else {
                                PermissionsBbg.addWatcherPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionsBbg.WatcherPermission() {
                                    @Override
                                    public int refused() {
                                        return R.string.rq_perm_for_update_apk;
                                    }

                                    @Override
                                    public void granted() {
                                        showDownloadDialog();
                                    }
                                });
                            }
                        }
                    }).setNegativeButton(R.string.du_dn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialogUpdate();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissDialogUpdate();
                }
            }).create().show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 清除数据库本地缓存
     */
    private void clearDataBase() {
        final File file = new File("/data/data/" + context.getPackageName() + "/databases");
        if (file.exists() && file.isDirectory()) {
            // Deletes only the direct children of the databases directory; each result is only
            // logged.
            for (File fileData : file.listFiles()) {
                final boolean tag = fileData.delete();// 删除本地
                Log.d("UpdateManager", "120-tag = " + tag);
            }
        }
    }

    /**
     * 关闭更新提示对话框
     */
    private void dismissDialogUpdate() {
        // Declining or cancelling an optional update does nothing. For a mandatory one it finishes
        // the app through AppManager and then ends the process.
        if (this.isUpdateMust) {
            AppManager.getAppManager().AppExit(context);
            System.exit(0);
        }
    }

    /**
     * 显示最新版本提示
     */
    private void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.du_dt_newest);
        // 显示对话框
        builder.setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        /* 已显示过下载对话框则不再重复创建 */
        if (this.downloadDialog == null) {
            // Runs only on the first call, so repeated accepts never start parallel downloads.
            AlertDialog.Builder builderDownload = new AlertDialog.Builder(context);
            builderDownload.setTitle(R.string.du_dm_download);
            final LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.progress, null);
            this.mProgress = (RoundProgressBar) v.findViewById(R.id.progress);
            builderDownload.setView(v);

            builderDownload.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 设置取消状态
                    dialog.dismiss();
                    // Clearing interceptFlag stops the download loop after its current chunk is
                    // written, and the app exits at the same time.
                    UpdateManager.this.interceptFlag = false;
                    AppManager.getAppManager().AppExit(context);
                }
            });
            this.downloadDialog = builderDownload.create();
            // Not cancelable, so only the cancel button can close it while downloading.
            this.downloadDialog.setCancelable(false);
            this.downloadDialog.show();

            downloadApk();
        }
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(new StringBuilder(apkUri).append(serverVersion).append(".apk").toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // The Content-Length header, used as the denominator of the progress
                    // percentage.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(_config.getLocalPath());
                    // Creates the local folder first so FileOutputStream can open the target file.
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(new File(saveFileName));

                    int count = 0;
                    byte[] buf = new byte[1024];

                    // The read happens before interceptFlag is tested, so at least one chunk is
                    // handled. End of stream returns -1 and takes the numread <= 0 branch.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // progress is a field written on this thread and read by handler when it
                        // processes DOWN_UPDATE.
                        handler.sendEmptyMessage(DOWN_UPDATE);
                        if (numread <= 0) {
                            // DOWN_OVER is sent only when the stream ends. A loop stopped by
                            // interceptFlag or an exception sends nothing, so installation never
                            // starts.
                            handler.sendEmptyMessage(DOWN_OVER);
                            break;
                        } else {
                            fos.write(buf, 0, numread);
                        }
                    } while (interceptFlag);
                    fos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    // Errors are only printed; the download dialog stays open.
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 处理下载进度&apk下载完毕
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that constructed this
            // UpdateManager, so the progress view and dialog are touched only on that thread.
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    if (downloadDialog != null) {
                        downloadDialog.dismiss();
                    }
                    // The download dialog is dismissed before the installer opens over the app.
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 安装APK内容
     */
    private void installApk() {
        File apkfile = new File(saveFileName);
        // Nothing happens if the downloaded file is missing.
        if (apkfile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context.getApplicationContext(), _config.getFileProvider(), apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                        "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    /***
     * 版本信息实体类，从后台请求时返回
     */
    private class ItemVersion {
        private String name;
        private String descr;
        private int tag;

        /**
         * Fills the fields from one list entry's "name", "descrClient" and "tag" values; tag is
         * the bit mask that checkVersion tests.
         */
        public ItemVersion(JSONObject jo) {
            this.name = JSONUtil.getString(jo, "name");
            this.descr = JSONUtil.getString(jo, "descrClient");
            this.tag = JSONUtil.getInt(jo, "tag");
        }
    }

}
