/*
 * Exercises the company screens end to end. Each test logs in against the Backend, drives views by
 * id, and checks both screen texts and the records stored in the backend db. coTab opens the
 * companies tab and waits for rows, and openCo clicks a row and builds ActCo through next. submit
 * and bind type into fields and press a button. show and row turn screens, rows and stored objects
 * into space-joined strings, so each check is one assertEquals.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.seldevan.market.co.ActAddCo;
import com.seldevan.market.co.ActCo;
import com.seldevan.market.co.ActMoneyWx;
import com.vellerix.market.activity.ActMain;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7-9: add a company, the companies list and detail, binding WeChat pay. */
public class CoTest extends AppTest {

    /** Starts the activity {@code from} asked for. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Only the intent's target class is checked. The intent itself is passed on, so the
        // started screen gets its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Space-separated: the texts of views (ids) on a screen, or the values (names) of a stored object. */
    static String show(Object from, Object... keys) {
        // A missing JSON key gives null from opt, which prints as "null"; the no-share test
        // expects "125 null".
        StringBuilder sb = new StringBuilder();
        for (Object k : keys) {
            sb.append(sb.length() > 0 ? " " : "").append(from instanceof JSONObject ? ((JSONObject) from).opt((String) k)
                    : ((TextView) ((Activity) from).findViewById((Integer) k)).getText());
        }
        return sb.toString();
    }

    /** Types the {id, text} pairs, clicks {@code button}, waits for the toast unless null. */
    static void submit(Activity a, int button, String toast, Object... fields) {
        // Fields come in {id, text} pairs. Text left from an earlier call stays in its field, so
        // each call only names what changes.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Earlier toasts are cleared first, so a toast with the same text from a previous step
        // cannot end the wait.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    static void clickDialog(int button) {
        AlertDialog dialog = latestDialog();
        dialog.getButton(button).performClick();
        // Waits until the dialog has closed so the actions it triggers have run.
        waitFor(() -> !dialog.isShowing());
    }

    static String clip(Context c) {
        // String.valueOf turns an empty clipboard into "null" instead of throwing.
        return String.valueOf(((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    static String row(ListView lv, int i) {
        // Builds a fresh row from the adapter with no view to reuse, so any position can be read,
        // not only visible ones.
        View v = lv.getAdapter().getView(i, null, lv);
        return ((TextView) v.findViewById(R.id.si_tv_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.si_tv_type)).getText();
    }

    /** Half a second for answers on their way, then the main looper takes them in. */
    static void settle() throws InterruptedException {
        // The real sleep lets network threads finish; idle then runs whatever they posted to the
        // main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two scroll callbacks at the list's end before any answer comes, as a fling gives them. */
    static void flingToEnd(ListView lv) throws InterruptedException {
        // The listener is read from the ListView's private field by reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
        // First visible count - 3 with 3 visible rows puts the last visible row at count - 1, the
        // end; with 40 rows that is rows 37 to 39. The call is sent twice before settle, so the
        // second arrives while the first page request is still out.
        scroll.onScroll(lv, lv.getCount() - 3, 3, lv.getCount());
        scroll.onScroll(lv, lv.getCount() - 3, 3, lv.getCount());
        settle();
    }

    static ListView coTab(ActMain main) {
        main.findViewById(R.id.am_tab_co).performClick();
        return waitFor(() -> {
            ListView lv = main.findViewById(R.id.bal_lv);
            // Null keeps waitFor polling until the tab's list exists and has rows.
            return lv != null && lv.getChildCount() > 0 ? lv : null;
        });
    }

    static ActCo openCo(ActMain main, int position) {
        ListView lv = coTab(main);
        // Clicks the row's own child view so the list's item click listener fires as it would on a
        // tap; the position is also passed as the id.
        lv.performItemClick(lv.getChildAt(position), position, position);
        ActCo co = next(main, ActCo.class);
        // A filled account text means the detail has loaded.
        waitFor(() -> show(co, R.id.ca_tv_account).length() > 0);
        return co;
    }

    static JSONObject lastOrg(Backend b) throws Exception {
        JSONArray orgs = b.db.getJSONArray("orgs");
        // The most recently added org is the last array element.
        return orgs.getJSONObject(orgs.length() - 1);
    }

    @Test
    public void addCompanyChecksThenHeadsTheList() throws Exception {
        ActMain main = login(ACCOUNT, PASSWD);
        main.findViewById(R.id.mt1_bt_finance).performClick();
        ActAddCo add = next(main, ActAddCo.class);
        int bt = R.id.faa_bt_apply;
        // Each submit adds or changes one field and expects the next check's message. The checks
        // run in this order: account length, name, company name, 11-digit phone, then an account
        // that already exists. "xin 01" fails the length check because the space is dropped, as
        // the stored "xin001" shows. "139 0000 009" has only 10 digits.
        submit(add, bt, "账号不能少于6位", R.id.faa_et_account, "xin 01");
        submit(add, bt, "请输入姓名", R.id.faa_et_account, "xianguo");
        submit(add, bt, "请输入公司名称", R.id.faa_et_name, "钱七");
        submit(add, bt, "请输入11位手机号", R.id.faa_et_co_name, "新果公司", R.id.faa_et_tel, "139 0000 009");
        submit(add, bt, "账号已存在", R.id.faa_et_tel, "139 0000 0099");
        // No message is checked on success; the wait is for the screen to finish.
        submit(add, bt, null, R.id.faa_et_account, "xin 001");
        waitFor(add::isFinishing);

        JSONObject org = lastOrg(backend);
        // Spaces typed in the account and phone are gone from the stored values.
        assertEquals("新果公司 钱七 13900000099 xin001 501", show(org, "name", "cap", "tel", "account", "mid"));
        assertEquals(1, org.getJSONObject("owner").get("share"));
        ListView lv = coTab(main);
        // The seeded company plus the new one, with the new one first.
        assertEquals(2, lv.getCount());
        assertEquals("新果公司 总公司", row(lv, 0));
    }

    @Test
    public void listPagesBy20UntilNoMore() throws Exception {
        JSONArray orgs = backend.db.getJSONArray("orgs");
        // 44 extra orgs with rising times. Together with the seeded one that makes 45, and 公司44,
        // the newest, should lead the list.
        for (int i = 1; i <= 44; i++) {
            orgs.put(new JSONObject().put("id", 8000 + i).put("type", 0).put("mid", 501).put("name", "公司" + i)
                    .put("tel", "13900008000").put("account", "co800" + i).put("time", 1764720000000L + i));
        }
        ListView lv = coTab(login(ACCOUNT, PASSWD));
        // The first page holds 20 rows.
        assertEquals(20, lv.getCount());
        assertEquals("公司44 总公司", row(lv, 0));

        // Selecting row 19, the last one loaded, fetches the second page of 20.
        lv.setSelection(19);
        waitFor(() -> lv.getCount() == 40);
        flingToEnd(lv);
        // The third page brings the last 5. The final count of 45 shows the repeated scroll
        // callback loaded nothing extra.
        waitFor(() -> lv.getCount() == 45);
        lv.setSelection(44);
        waitFor(() -> lv.getLastVisiblePosition() == 44);
        // The seeded company is the oldest, so it comes last.
        assertEquals("鲜果公司 总公司", row(lv, 44));
        // Once the list has ended, reaching the end again only shows the end-of-list toast and
        // adds no rows.
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(45, lv.getCount());
    }

    @Test
    public void companyDetailCopiesAccountAndDials() {
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        assertEquals("鲜果公司 xianguo 赵总 13900000001 未绑定",
                show(co, R.id.tb_title, R.id.ca_tv_account, R.id.ca_tv_name, R.id.ca_tv_tel, R.id.ca_tv_wx_status));
        ListView children = co.findViewById(R.id.ca_lv);
        assertEquals("4 鲜果物流 物流", children.getCount() + " " + row(children, 3));

        // The long click asks first in a dialog; confirming puts the account on the clipboard.
        co.findViewById(R.id.ca_tv_account).performLongClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("xianguo", clip(co));
        // A tap on the phone opens the dialer with a tel: URI rather than calling directly.
        co.findViewById(R.id.ca_tv_tel).performClick();
        Intent dial = shadowOf(co).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void bindWxPayChecksThenShowsBound() throws Exception {
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        // The bind screen is started for a result, so the request intent is kept to answer it
        // later through receiveResult.
        co.findViewById(R.id.ca_tv_wx_open).performClick();
        Intent request = shadowOf(co).getNextStartedActivity();
        ActMoneyWx wx = Robolectric.buildActivity(ActMoneyWx.class, request).setup().get();
        // Each bind adds one value and expects the next message. A 9-digit merchant id is rejected
        // and 10 digits are accepted. A date with slashes is rejected, and a lone "." counts as
        // missing for both rates.
        bind(wx, "微信商户号不正确", R.id.oamw_et_mchid, "123456789");
        bind(wx, "请输入微信支付费率", R.id.oamw_et_mchid, "1234567890");
        bind(wx, "请输入费率截止日期", R.id.oamw_et_wxpay_radio, "0.6");
        bind(wx, "日期格式不正确", R.id.oamw_et_wxpay_radio_deadline, "2026/12/31");
        // Switching the date to dots while setting the rate to "." shows the rate is still checked
        // after the date passes.
        bind(wx, "请输入微信支付费率", R.id.oamw_et_wxpay_radio_deadline, "2026.12.31", R.id.oamw_et_wxpay_radio, ".");
        bind(wx, "请输入分成比例", R.id.oamw_et_wxpay_radio, "0.6");
        bind(wx, "请输入分成比例", R.id.oamw_et_share_radio, ".");
        bind(wx, null, R.id.oamw_et_share_radio, "0.3");
        waitFor(wx::isFinishing);

        JSONObject owner = backend.db.getJSONArray("orgs").getJSONObject(0).getJSONObject("owner");
        JSONObject sent = owner.getJSONObject("wx");
        assertEquals(4, owner.get("payMethod"));
        // Typed rates are stored multiplied by 100: 0.6 becomes 60 and 0.3 becomes 30.
        assertEquals("1234567890 60 30", show(sent, "mchid", "tax", "shareRadio"));
        // The deadline is the last millisecond of the typed day.
        assertEquals("2026-12-31 23:59:59.999", day(sent.getLong("deadline")));
        // Passing RESULT_OK back to ActCo is what switches the status and hides the bind link.
        shadowOf(co).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("已绑定", show(co, R.id.ca_tv_wx_status));
        assertEquals(View.GONE, co.findViewById(R.id.ca_tv_wx_open).getVisibility());
    }

    @Test
    public void noShareHidesShareRatioAndDashDateParses() throws Exception {
        // With share set to 0 before the screens open, the bind screen hides the share fields.
        JSONObject owner = backend.db.getJSONArray("orgs").getJSONObject(0).getJSONObject("owner").put("share", 0);
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        co.findViewById(R.id.ca_tv_wx_open).performClick();
        ActMoneyWx wx = next(co, ActMoneyWx.class);
        assertEquals(View.GONE, wx.findViewById(R.id.oamw_v_share).getVisibility());
        assertEquals(View.GONE, wx.findViewById(R.id.oamw_tv_share_hint).getVisibility());
        // 1.25 must become 125, and dash-separated dates are accepted as well as dotted ones.
        bind(wx, null, R.id.oamw_et_mchid, "1234567890", R.id.oamw_et_wxpay_radio, "1.25",
                R.id.oamw_et_wxpay_radio_deadline, "2027-01-05");
        waitFor(wx::isFinishing);
        JSONObject sent = owner.getJSONObject("wx");
        // No share ratio is sent, so opt gives null.
        assertEquals("125 null", show(sent, "tax", "shareRadio"));
        assertEquals("2027-01-05 23:59:59.999", day(sent.getLong("deadline")));
    }

    private static void bind(ActMoneyWx wx, String toast, Object... fields) {
        // Each click first brings up a confirm dialog, and validation messages appear only after
        // it is accepted. That is why the order is submit, confirm, then wait for the toast.
        submit(wx, R.id.oamw_bt_bind, null, fields);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        if (toast != null) {
            waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String day(long time) {
        // Formats in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time);
    }
}
