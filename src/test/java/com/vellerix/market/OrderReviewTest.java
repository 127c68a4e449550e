/*
 * Robolectric tests drive the orders tab, the unhandled-order list, the apply-check screens and
 * the new-order voice service. They check both the views and the JSON kept in backend.db. The
 * helpers ordersTab and applies open a screen and wait until its asynchronous load has filled the
 * views, so every test reads rows only after one of them returns. Between clicks, tests edit the
 * refunds, draws and cards arrays in backend.db directly to steer what the server answers. The
 * voice test needs no login: it builds the service itself and drives its TextToSpeech through
 * Robolectric's shadow.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.market.activity.ActApplyCheck;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.activity.ActOrderNotHandle;
import com.vellerix.market.fragment.MainTab03;
import com.vellerix.market.service.ServiceNewOrder;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-20: the orders tab, unhandled orders, apply checks, the new-order voice prompt. */
public class OrderReviewTest extends AppTest {

    /**
     * Taps the orders tab button, then scans the fragment manager until a MainTab03 exists and has
     * created its view, and returns that view.
     */
    private static View ordersTab(ActMain main) {
        main.findViewById(R.id.am_tab_order).performClick();
        return waitFor(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f instanceof MainTab03 && f.getView() != null) {
                    return f.getView();
                }
            }
            // No MainTab03 view exists yet, so there is nothing to hand back on this poll.
            return null;
        });
    }

    /**
     * Throws ClassCastException if the id under parent is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the apply checks as the system would start them, with extra "a". */
    private static ListView applies(int type, int rows) {
        // Draw checks are opened with type 1 and card checks with type 2, as the tests below use
        // it.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ActApplyCheck.class).putExtra("a", type);
        ActApplyCheck act = Robolectric.buildActivity(ActApplyCheck.class, it).setup().get();
        ListView lv = act.findViewById(R.id.aac_lv);
        // An empty list is also the state before loading starts, so for rows == 0 the wait also
        // needs the alert view to become visible; that view proves the load finished with nothing.
        waitFor(() -> lv.getChildCount() == rows
                && (rows > 0 || act.findViewById(R.id.aac_tv_alert).getVisibility() == View.VISIBLE));
        return lv;
    }

    @Test
    public void refundsAndUnhandledOrders() throws Exception {
        ActMain main = login(ACCOUNT, PASSWD);
        View tab = ordersTab(main);
        // Clicking before the amount has loaded would act on an empty tab, so the test waits for
        // the seeded refund total first.
        waitFor(() -> "¥15.5".equals(text(tab, R.id.mt3_tv_refunding)));

        // A single click handles every pending refund. Here that means two, which shows in the
        // toast count, and the row is then hidden.
        tab.findViewById(R.id.mb3_lv_refunding).performClick();
        waitFor(() -> "已处理2笔退款".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, tab.findViewById(R.id.mb3_lv_refunding).getVisibility());
        JSONArray refunds = backend.db.getJSONArray("refunds");
        assertEquals("1001", refunds.getJSONObject(1).getString("editor"));
        assertEquals(true, refunds.getJSONObject(1).getBoolean("handled"));

        tab.findViewById(R.id.mb3_lv_unhandle_order).performClick();
        // Robolectric only records the started intent, so the test builds ActOrderNotHandle from
        // it by hand.
        Intent it = shadowOf(main).getNextStartedActivity();
        ActOrderNotHandle orders = Robolectric.buildActivity(ActOrderNotHandle.class, it).setup().get();
        ListView lv = orders.findViewById(R.id.onh_lv);
        waitFor(() -> lv.getChildCount() == 2);
        assertEquals("鲜果一店", text(lv.getChildAt(0), R.id.ionh_tv_name));
        assertEquals("餐饮/美食", text(lv.getChildAt(0), R.id.ionh_tv_type));
        assertEquals("3", text(lv.getChildAt(0), R.id.ionh_tv_num));
        assertEquals("批发商", text(lv.getChildAt(1), R.id.ionh_tv_type));

        // The permission is granted first. The long click on row 1 must then dial that row's
        // number directly with ACTION_CALL rather than open a dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The listener is invoked directly with position 1 and id 1, which is the second row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000010", call.getDataString());
    }

    @Test
    public void refundFailureShowsTheErrorDialog() throws Exception {
        // Both refunds are marked handled, so the server has nothing to process and answers with
        // an error.
        backend.db.getJSONArray("refunds").getJSONObject(0).put("handled", true);
        backend.db.getJSONArray("refunds").getJSONObject(1).put("handled", true);
        View tab = ordersTab(login(ACCOUNT, PASSWD));

        tab.findViewById(R.id.mb3_lv_refunding).performClick();
        // The failure appears as a dialog, not a toast. The amount label is left empty and the
        // refund row stays visible so it can be tapped again.
        waitFor(() -> "没有待处理的退款".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        assertEquals("退款处理失败", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(latestDialog().isShowing());
        assertEquals("", text(tab, R.id.mt3_tv_refunding));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.mb3_lv_refunding).getVisibility());

        // Reopening one refund makes the same row work on retry, now reporting one handled refund.
        backend.db.getJSONArray("refunds").getJSONObject(0).put("handled", false);
        tab.findViewById(R.id.mb3_lv_refunding).performClick();
        waitFor(() -> "已处理1笔退款".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewerChecksDrawsAndCards() throws Exception {
        // Only the reviewer account gets the check-out widgets used below.
        login(REVIEWER, PASSWD);
        ListView lv = applies(1, 2);
        assertEquals("鲜果一店钱店长", text(lv.getChildAt(0), R.id.iad_tv_name));
        assertEquals("100", text(lv.getChildAt(0), R.id.iad_tv_num));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.iad_wg_check_out).getVisibility());

        // Agreeing removes the row at once, so the remaining draw moves up to child 0 before the
        // reject click.
        lv.getChildAt(0).findViewById(R.id.agree).performClick();
        waitFor(() -> lv.getCount() == 1);
        assertEquals("审核完成", ShadowToast.getTextOfLatestToast());
        lv.getChildAt(0).findViewById(R.id.confuse).performClick();
        waitFor(() -> lv.getCount() == 0);
        JSONArray draws = backend.db.getJSONArray("draws");
        // The agreed draw ends at status 8 and the one rejected with the confuse button ends at
        // 12. The rejected one also carries editor 49971240.
        assertEquals(8, draws.getJSONObject(0).getInt("status"));
        assertEquals(12, draws.getJSONObject(1).getInt("status"));
        assertEquals(49971240, draws.getJSONObject(1).getInt("editor"));

        ListView cards = applies(2, 1);
        assertEquals("鲜果公司", text(cards.getChildAt(0), R.id.iac_tv_card_type));
        assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.iac_wg_check_out).getVisibility());
        // Changing the card's status behind the open list makes agree fail with a status-changed
        // toast, and the row stays.
        backend.db.getJSONArray("cards").getJSONObject(0).put("status", 5);
        cards.getChildAt(0).findViewById(R.id.agree).performClick();
        waitFor(() -> "申请状态已变化".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cards.getCount());

        // With status 0 restored, agree succeeds and the server stores status 2.
        backend.db.getJSONArray("cards").getJSONObject(0).put("status", 0);
        cards.getChildAt(0).findViewById(R.id.agree).performClick();
        waitFor(() -> cards.getCount() == 0);
        assertEquals(2, backend.db.getJSONArray("cards").getJSONObject(0).getInt("status"));
        // Reopening with no cards left must end on the visible alert rather than on rows.
        applies(2, 0);
    }

    @Test
    public void othersSeeNoReviewButtons() throws Exception {
        // A non-reviewer account sees applications but no review controls.
        login(ACCOUNT, PASSWD);
        // The first card is copied through a toString round trip, so edits to the copy leave the
        // original alone. The copy has a new id, user name and user type 1, which makes two card
        // rows.
        backend.db.getJSONArray("cards").put(new JSONObject(backend.db.getJSONArray("cards").getJSONObject(0).toString())
                .put("id", 2).put("uname", "钱店长").put("utype", 1));
        ListView draws = applies(1, 2);
        ListView cards = applies(2, 2);
        assertEquals(View.GONE, draws.getChildAt(0).findViewById(R.id.iad_wg_check_out).getVisibility());
        assertEquals(View.GONE, draws.getChildAt(1).findViewById(R.id.iad_wg_check_out).getVisibility());
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.iac_wg_check_out).getVisibility());

        // Row 1, the copy with user type 1, is drawn into row 0's recycled view. Its organization
        // text must come out empty, so getView has to reset that field instead of keeping row 0's
        // text.
        View recycled = cards.getAdapter().getView(1, cards.getChildAt(0), cards);
        assertEquals("", text(recycled, R.id.iac_tv_organization));
    }

    @Test
    public void newOrderPromptOnCreateAndBind() {
        // Only onCreate runs here. The service's TextToSpeech is the last instance Robolectric
        // created.
        ServiceController<ServiceNewOrder> service = Robolectric.buildService(ServiceNewOrder.class).create();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken before the engine reports it is ready.
        assertTrue(tts.getSpokenTextList().isEmpty());
        // Simulating a successful engine init triggers the prompt once, queued with QUEUE_ADD so
        // it does not cut off earlier speech.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("you have a new order"), tts.getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());

        // Each bind speaks the prompt again, so the list grows to two identical entries.
        service.bind();
        assertEquals(Arrays.asList("you have a new order", "you have a new order"), tts.getSpokenTextList());
        // Destroying the service must shut the engine down.
        service.unbind().destroy();
        assertTrue(tts.isShutdown());
    }
}
