package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.seldevan.common.util.BbgConfigCommon;
import com.vellerix.market.activity.ActLogin;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.app.BeanMain;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class UpdateTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void version(int code, String name, int tag) throws Exception {
        backend.db.getJSONArray("versions").put(new JSONObject().put("code", code).put("name", name).put("tag", tag));
    }

    private static AlertDialog dialogTitled(String title) {
        return waitFor(() -> {
            AlertDialog d = latestDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
        });
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        ActLogin login = loginForm();
        login.findViewById(R.id.al_tv_server).performClick();
        AlertDialog update = dialogTitled("发现新版本");
        assertEquals("1.1.0", ((TextView) update.findViewById(R.id.du_tv_version)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.du_tv_must).getVisibility());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !update.isShowing());
        assertEquals(STORAGE[0], shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login.getApplication()).grantPermissions(STORAGE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        login.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent install = waitFor(() -> {
            Intent started = shadowOf(login).getNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
        });
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.vellerix.market.FileProvider", install.getData().getAuthority());
        File apk = new File(BbgConfigCommon.getIns().getLocalPath() + "BbgMarket.apk");
        assertTrue(install.getData().getPath().endsWith(apk.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("BbgMarket 1.1.0\n"));
    }

    @Test
    public void tagBitsDecideTheDialogs() throws Exception {
        JSONArray versions = backend.db.getJSONArray("versions");
        versions.remove(1);
        ActLogin login = loginForm();
        assertEquals(false, latestDialog().isShowing());
        login.findViewById(R.id.al_tv_server).performClick();
        dialogTitled("已是最新版本").dismiss();

        version(12, "1.2.0", 2);
        Robolectric.buildActivity(ActLogin.class).setup();
        AlertDialog alert = dialogTitled("发现新版本");
        assertEquals(View.GONE, alert.findViewById(R.id.du_tv_must).getVisibility());
        alert.dismiss();

        version(13, "1.3.0", 1);
        Robolectric.buildActivity(ActLogin.class).setup();
        AlertDialog must = dialogTitled("发现新版本");
        assertEquals("1.3.0", ((TextView) must.findViewById(R.id.du_tv_version)).getText().toString());
        assertEquals(View.VISIBLE, must.findViewById(R.id.du_tv_must).getVisibility());
    }

    @Test
    public void reloginBitLogsInAgainOnTheNextStart() throws Exception {
        ActMain main = login(ACCOUNT, PASSWD);
        long widloc = BbgConfigCommon.getIns().getWidloc();
        version(12, "1.2.0", 4 | 2);
        main.findViewById(R.id.am_tab_me).performClick();
        waitFor(() -> (View) main.findViewById(R.id.wspc_tv_server)).performClick();
        AlertDialog update = dialogTitled("发现新版本");
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !update.isShowing());
        assertEquals(-widloc, BbgConfigCommon.getIns().getSharedPref().getWidloc());

        main.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = dialogTitled("提示");
        assertEquals("下载新版本需要存储权限", shadowOf(refused).getMessage().toString());

        Activity again = Robolectric.buildActivity(ActLogin.class).setup().get();
        Intent next = waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertTrue(next.getBooleanExtra("isAutoLogin", false));
        assertEquals(widloc, BbgConfigCommon.getIns().getSharedPref().getWidloc());
        assertEquals(501, BeanMain.getIns().getId());
        Robolectric.buildActivity(ActMain.class, next).setup();
        dialogTitled("发现新版本");
    }
}
