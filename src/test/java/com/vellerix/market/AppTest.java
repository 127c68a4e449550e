/*
 * Base for the app tests, built on a few shared helpers. waitFor drives the main looper until a
 * condition holds, and every waiting helper here and in subclasses relies on it. loginForm opens
 * the login screen and clears the agreement dialog. login fills in that form and builds ActMain
 * from the intent the login answer starts, which is how tests reach the main screen as a user
 * would.
 */
package com.vellerix.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.seldevan.common.activity.AppManager;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.PermissionsBbg;
import com.vellerix.market.activity.ActLogin;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.app.DBHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the backend stand-in for each test and clears the app's singletons after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ACCOUNT = "marketer01";
    protected static final String REVIEWER = "reviewer01";
    protected static final String PASSWD = "123456";

    protected Backend backend;

    @Before
    public void startBackend() {
        // A Backend is started for every test and kept in backend, where tests read and change its
        // db.
        backend = Backend.start();
    }

    /** The sandbox keeps static fields from test to test; the next Application starts clean. */
    @After
    public void clearSingletons() throws Exception {
        // Fields are found by name through reflection, so renaming any of them makes this fail
        // with NoSuchFieldException.
        setStatic(DBHelper.class, "mDbHelper", null);
        setStatic(BeanMain.class, "ins", null);
        setStatic(AppManager.class, "instance", null);
        // The map object itself stays; only its entries are removed.
        Field watchers = PermissionsBbg.class.getDeclaredField("mapPermWatcher");
        watchers.setAccessible(true);
        ((Map<?, ?>) watchers.get(null)).clear();
        MyUtils.clearErrorPasswdCache();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the supplier gives a non-null value other than false. */
    protected static <T> T waitFor(Supplier<T> result) {
        // The deadline is 15 s of wall-clock time. Each round advances the main looper by 10 ms of
        // its clock and checks the supplier. It then sleeps 10 ms of real time so background
        // threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T value = result.get();
            // Both null and Boolean.FALSE mean keep waiting, so the supplier can be a true/false
            // condition or a lookup that returns null until found.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the login screen and, on a first run, agrees to the agreement dialog. */
    protected static ActLogin loginForm() {
        // An agree time of 0 is treated as a first run, when the login screen shows the agreement
        // dialog. It is read before the activity is built.
        boolean firstRun = BbgConfigCommon.getIns().getSharedPref().getAgreeTime() == 0;
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        if (firstRun) {
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Returns only once the dialog has closed.
            waitFor(() -> !latestDialog().isShowing());
        }
        return login;
    }

    /** Logs in through the login form; returns the started ActMain. */
    protected static ActMain login(String account, String passwd) {
        final ActLogin login = loginForm();
        ((EditText) login.findViewById(R.id.al_account)).setText(account);
        ((EditText) login.findViewById(R.id.al_passwd)).setText(passwd);
        login.findViewById(R.id.al_login).performClick();
        // getNextStartedActivity returns null until the login answer starts a screen, so waitFor
        // polls until the intent appears. ActMain is then built from that intent so its extras
        // reach it.
        Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(ActMain.class, main).setup().get();
    }
}
