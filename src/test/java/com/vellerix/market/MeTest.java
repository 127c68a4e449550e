/*
 * Robolectric tests for the me tab and the help tab, plus rule checks for phone numbers and
 * passwords. The me tab covers binding the WeChat receiver, the settings rows, editing my info,
 * and switching or deleting stored accounts. Each flow starts with tab(), which logs in and shows
 * one tab. next and open then take the next activity a screen started and build it from that
 * intent. The user helper looks up rows in backend.db, so tests can confirm what the backend
 * stored. assertRestarts turns the restart's System.exit into a SecurityException, so the test can
 * check what happens after the restart.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.account.ActSwitchAccount;
import com.seldevan.common.activity.ActSupport;
import com.seldevan.common.activity.ActUs;
import com.seldevan.common.myinfo.ActMyInfo;
import com.seldevan.common.myinfo.ActSetAccount;
import com.seldevan.common.myinfo.ActSetMyTel;
import com.seldevan.common.myinfo.ActSetMyname;
import com.seldevan.common.myinfo.ActSetPasswd;
import com.seldevan.common.util.BbgConfigCommon;
import com.vellerix.market.activity.ActBindWx;
import com.vellerix.market.activity.ActLogin;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.app.BeanMain;

import backend.Backend;

import java.security.Permission;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 17: the me tab (WeChat receiver, settings, my info, accounts) and the help tab. */
public class MeTest extends AppTest {

    @Test
    public void bindWxShowsTheLinkThenTheBoundNickname() throws Exception {
        ActMain main = tab(ACCOUNT, R.id.am_tab_me);
        click(main, R.id.mt4_tv_finance);
        // The controller is kept so the screen can be paused and resumed later in the test.
        ActivityController<ActBindWx> c = Robolectric.buildActivity(ActBindWx.class, next(main, ActBindWx.class)).setup();
        ActBindWx bind = c.get();
        TextView link = bind.findViewById(R.id.fa_tv_link);
        waitFor(() -> link.getText().length() > 0);
        assertTrue(link.getText().toString().contains("sid=0@@@5@@@1001&response_type"));

        // Copying shows a confirmation dialog and puts the same link text on the clipboard.
        click(bind, R.id.fa_bt_copy);
        assertEquals("已复制", shadowOf(latestDialog()).getTitle().toString());
        ClipboardManager cb = (ClipboardManager) bind.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link.getText().toString(), cb.getText().toString());

        // the user binds in WeChat, then comes back
        user(1001).put("wx", "张三的微信");
        c.pause().resume();
        waitFor(() -> "张三的微信".equals(((TextView) bind.findViewById(R.id.fa_tv_account)).getText().toString()));
        assertEquals(View.GONE, bind.findViewById(R.id.fa_v_bind).getVisibility());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.fa_v_account).getVisibility());
    }

    @Test
    public void settingsPageOpensItsScreensAndLogsOut() throws Exception {
        ActMain main = tab(ACCOUNT, R.id.am_tab_me);
        TextView server = main.findViewById(R.id.wspc_tv_server);
        assertEquals("BbgMarket正式版1.0.0", server.getText().toString());
        // Both the server label and the version row open the update dialog.
        for (int id : new int[] {R.id.wspc_tv_server, R.id.wspc_tv_version}) {
            main.findViewById(id).performClick();
            assertEquals("1.1.0", updateDialogVersion());
        }

        click(main, R.id.wspc_tv_myinfo);
        ActMyInfo info = open(main, ActMyInfo.class);
        // My info loads its fields with a request, so the test waits for the phone row. The name
        // and account rows are then checked without waiting.
        waitFor(() -> "联系电话：13800000001".equals(text(info, R.id.ami_tel)));
        assertEquals("姓名：张三", text(info, R.id.ami_name));
        assertEquals("账号：marketer01", text(info, R.id.ami_account));
        // Support and switch only start their screens; next checks which class was started.
        click(main, R.id.wspc_tv_support);
        next(main, ActSupport.class);
        click(main, R.id.wspc_bt_switch);
        next(main, ActSwitchAccount.class);

        // Logout finishes both main and the open my-info screen. It then starts ActLogin with the
        // account prefilled, and that screen starts nothing on its own, so there is no automatic
        // login.
        click(main, R.id.wspc_bt_logout);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing() && info.isFinishing());
        ActLogin login = open(main, ActLogin.class);
        assertEquals(ACCOUNT, ((EditText) login.findViewById(R.id.al_account)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        // main has finished, so the test logs in again to reach the restart button.
        ActMain again = tab(ACCOUNT, R.id.am_tab_me);
        assertRestarts(again, again.findViewById(R.id.wspc_bt_restart));
    }

    @Test
    public void myInfoEditsNameAccountTelAndPasswd() throws Exception {
        ActMain main = tab(ACCOUNT, R.id.am_tab_me);
        click(main, R.id.wspc_tv_myinfo);
        ActMyInfo info = open(main, ActMyInfo.class);
        waitFor(() -> text(info, R.id.ami_tel).endsWith("13800000001"));

        // Each edit is saved from the toolbar's right item. returnTo then hands the result back,
        // so my info shows the new value.
        click(info, R.id.ami_name);
        ActSetMyname name = open(info, ActSetMyname.class);
        type(name, R.id.amn_name, "张三丰");
        click(name, R.id.tb_tv_right);
        waitFor(name::isFinishing);
        assertEquals("姓名修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张三丰", user(1001).getString("name"));
        returnTo(info, name);
        assertEquals("姓名：张三丰", text(info, R.id.ami_name));

        click(info, R.id.ami_account);
        ActSetAccount account = open(info, ActSetAccount.class);
        // The account screen opens prefilled, asks for the new account twice, and confirms through
        // the password dialog.
        assertEquals(ACCOUNT, ((EditText) account.findViewById(R.id.asa_account)).getText().toString());
        type(account, R.id.asa_account, "marketer09");
        type(account, R.id.asa_account_again, "marketer09");
        passwdDialog(account, PASSWD);
        waitFor(account::isFinishing);
        assertEquals("账号修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("marketer09", user(1001).getString("account"));
        returnTo(info, account);
        assertEquals("账号：marketer09", text(info, R.id.ami_account));

        click(info, R.id.ami_tel);
        ActSetMyTel tel = open(info, ActSetMyTel.class);
        // "1234" is refused locally and the screen stays open; a landline number with an area code
        // and a dash is accepted.
        type(tel, R.id.ast_et_tel, "1234");
        click(tel, R.id.tb_tv_right);
        assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(tel.isFinishing());
        type(tel, R.id.ast_et_tel, "029-88886666");
        click(tel, R.id.tb_tv_right);
        waitFor(tel::isFinishing);
        assertEquals("029-88886666", user(1001).getString("tel"));
        returnTo(info, tel);
        assertEquals("联系电话：029-88886666", text(info, R.id.ami_tel));

        click(info, R.id.ami_passwd);
        ActSetPasswd passwd = open(info, ActSetPasswd.class);
        setPasswd(passwd, PASSWD, "abc1234", "abc1234");
        waitFor(passwd::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The backend stores the MD5 of the new password rather than the password itself.
        assertEquals(Backend.md5("abc1234"), user(1001).getString("passwd"));

        click(main, R.id.wspc_bt_logout);
        // This consumes the ActLogin intent from logout, so that login() starts with a clean
        // queue.
        shadowOf(main).getNextStartedActivity();
        // Logging in with both the changed account and the changed password proves both were
        // saved.
        login("marketer09", "abc1234");
        assertEquals(1001, BeanMain.getIns().getUid());
    }

    @Test
    public void switchAccountListsSwitchesDeletesAndStartsNew() throws Exception {
        // ACCOUNT logs in and out, then marketer02 logs in, so two accounts are stored and
        // marketer02 is the one in use.
        ActMain first = tab(ACCOUNT, R.id.am_tab_me);
        click(first, R.id.wspc_bt_logout);
        shadowOf(first).getNextStartedActivity();
        ActMain main = tab("marketer02", R.id.am_tab_me);
        click(main, R.id.wspc_bt_switch);
        ActSwitchAccount sw = open(main, ActSwitchAccount.class);
        ListView lv = sw.findViewById(R.id.bal_lv);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("王五", row(lv, 0, R.id.account_tv_name));
        assertEquals("marketer02", row(lv, 0, R.id.account_tv_account));
        assertEquals(ACCOUNT, row(lv, 1, R.id.account_tv_account));

        // the account in use can't be deleted
        AlertDialog before = latestDialog();
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // The long press on the account in use shows no dialog, so the latest dialog is still the
        // same object.
        assertTrue(latestDialog() == before);

        // Picking the other account finishes main and the switch screen. ActLogin then logs that
        // account in and opens ActMain.
        lv.performItemClick(null, 1, 1);
        assertTrue(main.isFinishing() && sw.isFinishing());
        ActLogin login = open(sw, ActLogin.class);
        open(login, ActMain.class);
        assertEquals(1001, BeanMain.getIns().getUid());
        assertEquals(ACCOUNT, BbgConfigCommon.getIns().getAccount());

        ActSwitchAccount sw2 = Robolectric.buildActivity(ActSwitchAccount.class).setup().get();
        ListView lv2 = sw2.findViewById(R.id.bal_lv);
        // ACCOUNT is now in use, so row 0 can be deleted here, and only ACCOUNT remains afterward.
        lv2.getOnItemLongClickListener().onItemLongClick(lv2, null, 0, 0);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv2.getAdapter().getCount() == 1);
        assertEquals(ACCOUNT, row(lv2, 0, R.id.account_tv_account));
        assertEquals(1, BbgConfigCommon.getIns().getAccountList().size());

        // On the switch screen, the toolbar's right item logs out to add a new account. It resets
        // widloc to 0 and brings up a login form that does not log in by itself.
        click(sw2, R.id.tb_tv_right);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        ActLogin fresh = open(sw2, ActLogin.class);
        assertNull(shadowOf(fresh).getNextStartedActivity());
        assertEquals(0, BbgConfigCommon.getIns().getWidloc());
    }

    @Test
    public void helpTabShowsCoursesSupportAboutAndVersion() throws Exception {
        ActMain main = tab(ACCOUNT, R.id.am_tab_help);
        // The backend returns no courses, so the course list is empty.
        assertEquals(0, ((ListView) main.findViewById(R.id.cf_lv)).getAdapter().getCount());
        assertEquals("BbgMarket正式版1.0.0", text(main, R.id.cf_tv_server));
        for (int id : new int[] {R.id.cf_tv_server, R.id.tb_tv_left}) {
            main.findViewById(id).performClick();
            assertEquals("1.1.0", updateDialogVersion());
        }
        click(main, R.id.cf_tv_support);
        next(main, ActSupport.class);

        click(main, R.id.cf_tv_about_us);
        ActUs us = open(main, ActUs.class);
        assertEquals("客服电话：10000000000", text(us, R.id.au_tv_tel));
        assertEquals("陕ICP备15006292号-0A", text(us, R.id.au_tv_icp));
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " BbgMarket", text(us, R.id.au_copyright));
        assertEquals("版本：1.0.0", text(us, R.id.au_tv_version));
        String[][] links = {{"用户协议", "https://f.shop.example/f/policy/user-agreement-125.html"},
            {"隐私政策", "https://f.shop.example/f/policy/privacy-policy-125.html"}};
        // The policy links have no ids, so they are found by their label text; each one must start
        // a view intent for its page.
        for (String[] link : links) {
            find(us.getWindow().getDecorView(), link[0]).performClick();
            assertEquals(link[1], shadowOf(us).getNextStartedActivity().getDataString());
        }
        click(us, R.id.au_tv_icp);
        assertEquals("https://beian.miit.gov.cn/#/home", shadowOf(us).getNextStartedActivity().getDataString());
        click(us, R.id.au_tv_version);
        assertEquals("1.1.0", updateDialogVersion());

        // On the help tab, the toolbar's right item restarts the app.
        assertRestarts(main, main.findViewById(R.id.tb_tv_right));
    }

    // ------------------------------------------------------------ rules

    @Test
    public void phonenumRules() {
        // Accepted: an 11-digit mobile starting with 1; a 3- or 4-digit area code with or without
        // a dash; a local number of 7 or 8 digits. Refused: a mobile starting with 2, a mobile of
        // 10 digits, a 5-digit area code, a number too long, two dashes, 6 digits, a local number
        // starting with 0, and letters. Both utility classes must agree on every case.
        String[] good = {"13800000001", "01088886666", "029-88886666", "0917-8888666", "88886666", "8888666"};
        String[] bad = {"23800000001", "1380000000", "02988-886666", "029888866666", "029-8888-666", "888866", "08886666", "abc"};
        for (String tel : good) {
            assertTrue(tel, com.seldevan.common.util.MyUtils.isPhonenum(null, tel));
            assertTrue(tel, com.vellerix.market.app.MyUtils.isPhonenum(tel));
        }
        for (String tel : bad) {
            assertFalse(tel, com.seldevan.common.util.MyUtils.isPhonenum(null, tel));
            assertFalse(tel, com.vellerix.market.app.MyUtils.isPhonenum(tel));
        }
        // Only the common variant is checked with empty and null input, and it returns false for
        // both.
        assertFalse(com.seldevan.common.util.MyUtils.isPhonenum(null, ""));
        assertFalse(com.seldevan.common.util.MyUtils.isPhonenum(null, null));
    }

    @Test
    public void passwdChecksAndTheCachedWrongPasswd() throws Exception {
        login(ACCOUNT, PASSWD);
        ActSetPasswd passwd = Robolectric.buildActivity(ActSetPasswd.class).setup().get();
        // Each case is refused locally, so its toast is read at once. Case by case: an old
        // password of 5 characters, a new one of 5 (below 6), a new one of 21 (too long), and a
        // confirmation that differs.
        String[][] cases = {{"12345", "abc1234", "abc1234", "原密码错误"},
            {PASSWD, "abc12", "abc12", "密码不能少于6位"},
            {PASSWD, "abcdefghij01234567890", "abcdefghij01234567890", "密码过长"},
            {PASSWD, "abc1234", "abc1235", "两次输入的新密码不一致"}};
        for (String[] c : cases) {
            setPasswd(passwd, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A 6-character wrong old password passes the local checks, so the backend refuses it and
        // the test waits for the toast.
        setPasswd(passwd, "654321", "abc1234", "abc1234");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(passwd.isFinishing());

        // the wrong password is cached: the account dialog refuses it without a request
        ActSetAccount account = Robolectric.buildActivity(ActSetAccount.class).setup().get();
        type(account, R.id.asa_account, "marketer09");
        type(account, R.id.asa_account_again, "marketer08");
        saveButton(account).performClick();
        assertEquals("两次输入的账号不一致", ShadowToast.getTextOfLatestToast());
        type(account, R.id.asa_account_again, "marketer09");
        // The toast is read with no wait because the dialog refuses the cached wrong password
        // without a request, and the dialog stays open.
        AlertDialog dialog = passwdDialog(account, "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(ACCOUNT, user(1001).getString("account"));

        dialog = passwdDialog(account, "111111");
        // A new wrong password needs one request. The same password a second time is then refused
        // at once, from the cache.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        dialog = passwdDialog(account, "111111");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(ACCOUNT, user(1001).getString("account"));
    }

    // ------------------------------------------------------------ helpers

    private static ActMain tab(String account, int tab) {
        // Only the me tab and the help tab are handled. The wait is for a view that exists only
        // once the chosen tab has built its content.
        ActMain main = login(account, PASSWD);
        main.findViewById(tab).performClick();
        waitFor(() -> main.findViewById(tab == R.id.am_tab_me ? R.id.wspc_tv_server : R.id.cf_lv));
        return main;
    }

    private static Intent next(Activity from, Class<?> type) {
        // Polls for the next activity the screen started, which takes it off the queue, and checks
        // its class.
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Building from the captured intent gives the new screen the same extras.
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // The request intent only names the child class; Robolectric's receiveResult uses it to
        // find the request code the parent started the child with.
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String row(ListView lv, int position, int id) {
        // The row is built from the adapter directly, so it does not depend on the list having
        // been laid out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly, or null if there is
     * none. It is used for views the tests cannot reach by id.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View saveButton(ActSetAccount a) {
        return find(a.getWindow().getDecorView(), "保存");
    }

    /** Taps save, types the password into the dialog it asks with and confirms. */
    private static AlertDialog passwdDialog(ActSetAccount a, String passwd) {
        saveButton(a).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("请输入密码", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(passwd);
        // Clearing the toasts first means the assertions after this call see only a toast raised
        // by the confirm.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static void setPasswd(ActSetPasswd a, String old, String passwd, String again) {
        type(a, R.id.asp_et_old, old);
        type(a, R.id.asp_et_new, passwd);
        type(a, R.id.asp_et_again, again);
        click(a, R.id.asp_et_confirm);
    }

    private static String updateDialogVersion() {
        // The update check is asynchronous, so this polls until a showing dialog contains the
        // version view. Dismissing it afterward makes the next call wait for a new dialog.
        AlertDialog d = waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.du_tv_version) != null ? latestDialog() : null);
        assertEquals("发现新版本", shadowOf(d).getTitle().toString());
        String version = ((TextView) d.findViewById(R.id.du_tv_version)).getText().toString();
        d.dismiss();
        return version;
    }

    /** Restart ends in System.exit: a security manager turns that into an exception here. */
    private static void assertRestarts(Activity host, View button) {
        SecurityManager old = System.getSecurityManager();
        // Every other permission check passes, so only System.exit is blocked. The previous
        // manager is restored in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            button.performClick();
            fail("no System.exit");
        } catch (SecurityException e) {
            // The restart exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(host.isFinishing());
        // After the restart, ActLogin is started as a new task.
        assertTrue((next(host, ActLogin.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Scans the users array by uid and fails the test with that uid if no row matches.
     */
    private JSONObject user(long uid) throws Exception {
        JSONArray users = backend.db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getLong("uid") == uid) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no user " + uid);
    }
}
