/*
 * Tests the support screen reached from the login form, and the reporting of crashes and bugs.
 * Each test acts through the UI or MyUtils, then reads the feedback, crash or bug arrays from
 * backend.db. Reports are sent asynchronously, so the backend rows are polled with waitFor.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.seldevan.common.activity.ActSupport;
import com.seldevan.common.util.MyUtils;
import com.vellerix.market.activity.ActLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SupportTest extends AppTest {

    /**
     * The support screen is started by a click on the login form, and the test builds it from the
     * captured intent.
     */
    private ActSupport openSupport() {
        ActLogin login = loginForm();
        login.findViewById(R.id.al_bbg).performClick();
        Intent support = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ActSupport.class, support).setup().get();
    }

    @Test
    public void feedbackIsStoredAndContactsCopy() throws Exception {
        ActSupport support = openSupport();
        ((EditText) support.findViewById(R.id.as_et_cont)).setText("短反馈");
        support.findViewById(R.id.as_bt_apply).performClick();
        // A short text is rejected before any request is sent, with only a toast.
        assertEquals("反馈内容不能少于10个字", ShadowToast.getTextOfLatestToast());

        ((EditText) support.findViewById(R.id.as_et_cont)).setText("下单后看不到订单，请帮忙看一下");
        ((EditText) support.findViewById(R.id.as_et_tel)).setText("13800000001");
        support.findViewById(R.id.as_bt_apply).performClick();
        // Feedback is stored only after the screen finishes, so the backend read waits for that.
        waitFor(support::isFinishing);
        assertEquals("反馈成功，谢谢您", ShadowToast.getTextOfLatestToast());
        JSONArray stored = backend.db.getJSONArray("feedback");
        assertEquals(1, stored.length());
        assertEquals("下单后看不到订单，请帮忙看一下", stored.getJSONObject(0).getString("info"));
        assertEquals("13800000001", stored.getJSONObject(0).getString("tel"));

        // Copying shows a dialog and puts the worker address on the system clipboard.
        support.findViewById(R.id.as_tv_worker_email_copy).performClick();
        assertEquals("已复制", String.valueOf(shadowOf(latestDialog()).getTitle()));
        ClipboardManager clip = (ClipboardManager) support.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clip.getText().toString());
        support.findViewById(R.id.as_tv_website).performClick();
        assertEquals("https://www.store.example", shadowOf(support).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackNeedsTenCharactersAfterTrimming() throws Exception {
        ActSupport support = openSupport();
        ((EditText) support.findViewById(R.id.as_et_cont)).setText("   123456789   ");
        support.findViewById(R.id.as_bt_apply).performClick();
        assertEquals("反馈内容不能少于10个字", ShadowToast.getTextOfLatestToast());
        ((EditText) support.findViewById(R.id.as_et_cont)).setText("1234567890");
        support.findViewById(R.id.as_bt_apply).performClick();
        waitFor(support::isFinishing);
        // The stored text is exactly the ten characters entered.
        assertEquals("1234567890", backend.db.getJSONArray("feedback").getJSONObject(0).getString("info"));
    }

    @Test
    public void crashAndBugReportsAreStored() throws Exception {
        // The exception escapes the thread uncaught and reaches the app's default handler, which
        // sends a crash report. join ensures it has been thrown before the checks.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("金额格式错误");
        });
        crashing.start();
        crashing.join();
        // A bug report is filed directly, with this class as the location and type -2.
        MyUtils.addBugInfo(SupportTest.class, -2, "spf.size = 3");

        JSONObject crash = waitFor(() -> backend.db.optJSONArray("crash").optJSONObject(0));
        // The info holds the exception class and message, then one entry per stack frame as
        // class-method-line, joined by commas. The lambda name and line numbers vary, hence the
        // digit patterns.
        assertTrue(crash.getString("info").matches("java.lang.IllegalStateException: 金额格式错误,"
                + "com.vellerix.market.SupportTest-lambda\\$crashAndBugReportsAreStored\\$\\d+-\\d+,java.lang.Thread-run-\\d+"));
        assertEquals("-125", crash.getString("type"));
        JSONObject bug = waitFor(() -> backend.db.optJSONArray("bug").optJSONObject(0));
        assertEquals(SupportTest.class.getName(), bug.getString("location"));
        assertEquals("-2", bug.getString("type"));
        assertEquals("spf.size = 3", bug.getString("info"));
    }
}
