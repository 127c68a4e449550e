/*
 * Robolectric tests for marketer management, run against a backend that answers from the JSON
 * arrays in backend.db. They cover four cases: adding a marketer through ActAddMarket and seeing
 * it head the paged marketers tab, validation in the add form, the marketer detail screen (dial,
 * call, copy, paged companies), and how the list behaves when every request fails. Tests seed
 * backend.db before logging in, drive the screens through the helpers, and then check both the
 * views and the rows the backend wrote.
 */
package com.vellerix.market;

import static com.vellerix.market.CoTest.flingToEnd;
import static com.vellerix.market.CoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.market.co.BeanCo;
import com.seldevan.market.market.ActAddMarket;
import com.seldevan.market.market.ActMarketDetail;
import com.seldevan.market.market.FgMarketter;
import com.vellerix.market.activity.ActMain;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 13: add a marketer, the marketers tab, the marketer's detail. */
public class MarketterTest extends AppTest {

    /**
     * Shows the marketers tab and polls the attached fragments until the FgMarketter one has a
     * view. Returning null keeps waitFor polling. Calling it again later only re-shows the tab;
     * the list it returns is then ignored.
     */
    private static ListView marketList(ActMain main) {
        main.findViewById(R.id.am_tab_market).performClick();
        return waitFor(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f instanceof FgMarketter && f.getView() != null) {
                    return (ListView) f.getView().findViewById(R.id.bal_lv);
                }
            }
            return null;
        });
    }

    /**
     * Reads the text of one TextView inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The add button is on the home fragment, so this switches to home first. The captured intent
     * is passed to buildActivity so the add screen gets the same extras.
     */
    private static ActAddMarket openAdd(ActMain main) {
        main.findViewById(R.id.am_tab_home).performClick();
        waitFor(() -> main.findViewById(R.id.mt1_bt_market) != null);
        main.findViewById(R.id.mt1_bt_market).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ActAddMarket.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(ActAddMarket.class, add).setup().get();
    }

    /**
     * Fills the three fields and presses apply through performClick. That bypasses touch handling,
     * unlike tap below.
     */
    private static void fill(ActAddMarket add, String account, String name, String tel) {
        ((EditText) add.findViewById(R.id.maa_et_account)).setText(account);
        ((EditText) add.findViewById(R.id.maa_et_name)).setText(name);
        ((EditText) add.findViewById(R.id.maa_et_tel)).setText(tel);
        add.findViewById(R.id.maa_bt_apply).performClick();
    }

    /** A finger's tap: down and up, which clicks the view only while it takes taps. */
    private static void tap(View v) {
        // Both events share one down time and event time, at (1,1) in the view's own coordinates.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void addedMarketerHeadsTheList() throws Exception {
        // Adds 40 marketers with ids 600 to 639 under parent 501. With the one seeded marketer
        // under 501, the list holds 41 rows: a page of 20 (count 20), a second page after
        // scrolling to row 19 (count 40), and a last page of 1 after the fling (count 41).
        for (int i = 0; i < 40; i++) {
            backend.db.getJSONArray("marketers").put(new JSONObject().put("id", 600 + i).put("uid", 1003).put("parent", 501));
        }
        ActMain main = login(ACCOUNT, PASSWD);
        ListView lv = marketList(main);
        waitFor(() -> lv.getCount() == 20);
        // The seeded marketer comes first, ahead of the 40 added rows.
        assertEquals("王五", text(lv.getChildAt(0), R.id.mi_tv_name));
        lv.setSelection(19);
        waitFor(() -> lv.getCount() == 40);
        flingToEnd(lv);
        waitFor(() -> lv.getCount() == 41);
        // Returning to the top lets the check of child 0 after the reload see the head row.
        lv.setSelection(0);

        ActAddMarket add = openAdd(main);
        // The phone number is typed with spaces; the stored and shown value below is 11 digits
        // without them.
        fill(add, "market07", "赵六", "138 0000 0007");
        // This is a second press right after fill's submit. The assertion below expects it to send
        // no second request that would fail with the duplicate-account toast.
        tap(add.findViewById(R.id.maa_bt_apply));
        waitFor(add::isFinishing);
        settle();
        assertNotEquals("账号已存在", ShadowToast.getTextOfLatestToast());

        // Three users are seeded (compare addChecksToast), so index 3 is the new one. The 3 seeded
        // marketers plus the 40 added put the new marketer at index 43.
        JSONObject user = backend.db.getJSONArray("users").getJSONObject(3);
        assertEquals("market07", user.getString("account"));
        assertEquals("13800000007", user.getString("tel"));
        JSONObject marketer = backend.db.getJSONArray("marketers").getJSONObject(43);
        assertEquals(501, marketer.getInt("parent"));
        // The new marketer row points to the uid of the user row created with it.
        assertEquals(user.get("uid"), marketer.get("uid"));

        // ActMain comes back to the front, as when the add screen finishes over it.
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        marketList(main);
        // 42 is the 41 earlier rows plus the new marketer, which must now be first.
        waitFor(() -> lv.getCount() == 42 && "赵六".equals(text(lv.getChildAt(0), R.id.mi_tv_name)));
        assertEquals("赵六", text(lv.getChildAt(0), R.id.mi_tv_name));
        assertEquals("13800000007", text(lv.getChildAt(0), R.id.mi_tv_tel));
    }

    @Test
    public void addChecksToast() throws Exception {
        ActAddMarket add = openAdd(login(ACCOUNT, PASSWD));
        // Each fill submits once. Case by case: "abc12" is 5 characters, under the 6 minimum; an
        // empty name; a 10-digit phone. The last case is an account that already exists, which
        // only the backend can detect, so it is waited for.
        fill(add, "abc12", "赵六", "13800000007");
        assertEquals("账号不能少于6位", ShadowToast.getTextOfLatestToast());
        fill(add, "abc123", "", "13800000007");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        fill(add, "abc123", "赵六", "1380000000");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        fill(add, "marketer02", "赵六", "13800000007");
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The duplicate left the user count at the seeded 3, and the screen stays open.
        assertEquals(3, backend.db.getJSONArray("users").length());
        assertFalse(add.isFinishing());
    }

    /** Marketer 503 gets 45 companies; the list pages by offset, also when the screen is opened again. */
    @Test
    public void detailShowsAccountTelAndPagedCompanies() throws Exception {
        // Adds orgs 8001 to 8044 for marketer 503, each one millisecond older than the previous,
        // so together with the seeded company the marketer owns 45. The seeded company sorts
        // first.
        for (int i = 1; i < 45; i++) {
            backend.db.getJSONArray("orgs").put(new JSONObject().put("id", 8000 + i).put("type", 0).put("mid", 503)
                    .put("name", "公司" + i).put("time", 1764892800000L - i));
        }
        ActMain main = login(ACCOUNT, PASSWD);
        ListView lv = marketList(main);
        // Under parent 501 only the seeded marketer 503 exists, so the list shows a single row.
        waitFor(() -> lv.getChildCount() == 1);
        shadowOf(lv).performItemClick(0);
        Intent it = shadowOf(main).getNextStartedActivity();
        ActMarketDetail detail = Robolectric.buildActivity(ActMarketDetail.class, it).setup().get();
        TextView account = detail.findViewById(R.id.mad_tv_account);
        waitFor(() -> "marketer02".equals(account.getText().toString()));
        // The creation time is rendered as a formatted date string, not as raw milliseconds.
        assertTrue(((TextView) detail.findViewById(R.id.mad_tv_time)).getText().toString().startsWith("2025-12-0"));
        ListView cos = detail.findViewById(R.id.mad_lv);
        // Pages hold 20 rows: the first load shows 20, and the fling loads the second page for 40.
        waitFor(() -> cos.getCount() == 20);
        assertEquals("王五商贸", text(cos.getChildAt(0), R.id.si_tv_name));
        flingToEnd(cos);
        waitFor(() -> cos.getCount() == 40);

        TextView tel = detail.findViewById(R.id.mad_tv_tel);
        // A plain click only opens the dialer. A long click with CALL_PHONE granted starts the
        // call directly; both use the same number.
        tel.performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tel.performLongClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());

        // A long click on the account asks for confirmation in a dialog, and its positive button
        // copies the account to the clipboard.
        account.performLongClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClipboardManager clip = detail.getSystemService(ClipboardManager.class);
        waitFor(() -> clip.hasPrimaryClip());
        assertEquals("marketer02", clip.getPrimaryClip().getItemAt(0).getText().toString());

        detail.finish();
        // The same intent opens a fresh detail screen. Jumping to row 39 pulls pages until the
        // count passes 40; the final page holds 5 rows (20 + 20 + 5).
        ListView again = Robolectric.buildActivity(ActMarketDetail.class, it).setup().get().findViewById(R.id.mad_lv);
        again.setSelection(39);
        waitFor(() -> again.getCount() > 40);
        // Idling one more second lets any extra page request land, so a page loaded twice would
        // show up in the counts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Distinct ids must equal the row count. A page fetched twice with the same offset would
        // leave fewer ids than rows.
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < again.getCount(); i++) {
            ids.add(((BeanCo) again.getItemAtPosition(i)).getId());
        }
        assertEquals(45, again.getCount());
        assertEquals(45, ids.size());
    }

    /** A proxy whose broken answer to each CONNECT ends every request in an IOException (-800). */
    @Test
    public void listRetriesTwiceThenToastsNoNet() throws Exception {
        // The login runs before the proxy port changes, so only the list requests meet the broken
        // proxy.
        ActMain main = login(ACCOUNT, PASSWD);
        AtomicInteger tries = new AtomicInteger();
        // The current proxy port is saved so the finally block can restore it for the other tests.
        String port = System.getProperty("https.proxyPort");
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try makes
        // accept throw, which ends the loop in the thread.
        try (ServerSocket broken = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = broken.accept()) {
                        byte[] b = new byte[8192];
                        if (new String(b, 0, s.getInputStream().read(b)).startsWith("CONNECT ")) {
                            tries.incrementAndGet();
                        }
                        // The chunk size "zz" is not hexadecimal, so the client fails while
                        // reading the body even after the 200 status.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\n".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM running if the loop never ends.
            t.setDaemon(true);
            t.start();
            System.setProperty("https.proxyPort", Integer.toString(broken.getLocalPort()));
            ListView lv = marketList(main);
            waitFor(() -> "网络不可用，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // Three CONNECTs means the first attempt and two retries, after which the no-network
            // toast shows.
            assertEquals(3, tries.get());
            // When every attempt fails, the list never gets an adapter.
            assertNull(lv.getAdapter());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
