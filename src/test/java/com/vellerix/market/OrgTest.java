/*
 * Tests for opening child organizations (shop, chain, mall, courier) from the company screen
 * ActCo, and for the info screens its child rows open. The pattern is the same throughout. A link
 * on ActCo starts a form, form captures that intent, the test builds the form activity from it,
 * and CoTest's submit fills fields, clicks apply and checks each validation toast in order.
 * lastOrg then reads what the backend stored, and receiveResult hands RESULT_OK back to ActCo so
 * its child list reloads. pick, tick, child, links and started hold the UI rules the tests rely
 * on: which sections each spinner type shows, how order-type bits map to boxes, and which info
 * screen each child type opens.
 */
package com.vellerix.market;

import static com.vellerix.market.CoTest.clickDialog;
import static com.vellerix.market.CoTest.clip;
import static com.vellerix.market.CoTest.coTab;
import static com.vellerix.market.CoTest.lastOrg;
import static com.vellerix.market.CoTest.next;
import static com.vellerix.market.CoTest.openCo;
import static com.vellerix.market.CoTest.row;
import static com.vellerix.market.CoTest.submit;
import static com.vellerix.market.CoTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldevan.market.chain.ActChainInfo;
import com.seldevan.market.chain.ActOpenChain;
import com.seldevan.market.co.ActCo;
import com.seldevan.market.cour.ActCourInfo;
import com.seldevan.market.cour.ActOpenCour;
import com.seldevan.market.mall.ActMallInfo;
import com.seldevan.market.mall.ActOpenMall;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.activity.ActWxMin;
import com.vellerix.market.shop.ActOpenShop;
import com.vellerix.market.shop.ActShopInfo;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-12: open a shop, chain, mall or courier under a company; the child info screens. */
public class OrgTest extends AppTest {
    /**
     * The same apply button id serves the shop, mall and courier forms.
     */
    private static final int APPLY = R.id.act_open_shop_info_apply;

    /**
     * Returns null when the click starts nothing, which formsWaitForCompanyDetail asserts.
     */
    private static Intent form(ActCo co, int id) {
        co.findViewById(id).performClick();
        return shadowOf(co).getNextStartedActivity();
    }

    private static void check(Activity a, int id) {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    /** Picks type p (by way of 5) and waits for the sections it shows. */
    private static void pick(ActOpenShop shop, int p) {
        // Android does not report a selection that is already current. Going through 5 first makes
        // every pick other than 5 a real change, so the form redraws its sections. For example,
        // pick(shop, 0) on a new form selects 5 and then 0.
        if (p != 5) {
            pick(shop, 5);
        }
        ((Spinner) shop.findViewById(R.id.aosi_sp_type)).setSelection(p);
        // Types 5, 8 and 10 hide the mode and order-type sections, and only type 5 shows the pupil
        // section. For p = 8, mode and order type are GONE and so is pupil.
        int mode = p == 5 || p == 8 || p == 10 ? View.GONE : View.VISIBLE;
        waitFor(() -> shop.findViewById(R.id.aosi_v_mode).getVisibility() == mode
                && shop.findViewById(R.id.aosi_v_order_type).getVisibility() == mode
                && shop.findViewById(R.id.aosi_v_pupil).getVisibility() == (p == 5 ? View.VISIBLE : View.GONE));
    }

    /** Ticks the order types of the bits: 1 in shop, 2 taken, 4 online by team, 8 online at once. */
    private static void tick(ActOpenShop shop, int bits) {
        // Bit i selects boxes[i]. The courier-mode radios for bits 4 and 8 sit under the online
        // box, which is ticked first. For bits 11 (1 + 2 + 8) this ticks in-shop, taken, online
        // and immediate.
        int[] boxes = {R.id.arn_cb_inshop, R.id.arn_cb_taken, R.id.arn_rb_cour_mode_team, R.id.arn_rb_cour_mode_immediate};
        for (int i = 0; i < 4; i++) {
            if ((bits & 1 << i) != 0) {
                check(shop, i < 2 ? boxes[i] : R.id.arn_cb_online);
                check(shop, boxes[i]);
            }
        }
    }

    @Test
    public void shopFormChecksInOrder() throws Exception {
        // With both providers disabled, the form's onCreate finds no location provider and shows
        // that toast.
        ShadowLocationManager lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Intent request = form(openCo(login(ACCOUNT, PASSWD), 0), R.id.ca_tv_open_shop);
        // Toasts from login and ActCo are cleared so the next check sees the form's own.
        ShadowToast.reset();
        ActOpenShop shop = Robolectric.buildActivity(ActOpenShop.class, request).setup().get();
        assertEquals("没有可用的位置提供器", ShadowToast.getTextOfLatestToast());

        // Each submit fixes only the field named in the previous error, which proves the checks
        // run one at a time in this order. Note that "xg 12" fails the six-character rule.
        submit(shop, APPLY, "账号不能少于6位", R.id.aosi_et_account, "xg 12");
        submit(shop, APPLY, "请输入店主姓名", R.id.aosi_et_account, "xgshop2");
        submit(shop, APPLY, "请输入店铺名称", R.id.aosi_et_name, "吴店长");
        submit(shop, APPLY, "请输入11位手机号", R.id.aosi_et_shop_name, "鲜果二店", R.id.aosi_et_tel, "1390000002");
        // Type 5 adds the class-count check, and the spinner is then set back to type 0 for the
        // rest.
        pick(shop, 5);
        submit(shop, APPLY, "班级数不能为空", R.id.aosi_et_tel, "13900000022");
        pick(shop, 0);
        submit(shop, APPLY, "请选择经营方式");
        check(shop, R.id.aosi_rb_mode_shop);
        submit(shop, APPLY, "请选择接单方式");
        check(shop, R.id.arn_cb_online);
        submit(shop, APPLY, "请选择配送方式");
        // Nothing is stored while any check fails: six orgs before the successful submit, seven
        // after.
        assertEquals(6, backend.db.getJSONArray("orgs").length());
        check(shop, R.id.arn_rb_cour_mode_team);
        assertTrue(shop.findViewById(APPLY).isClickable());
        submit(shop, APPLY, "开通成功");
        assertEquals(7, backend.db.getJSONArray("orgs").length());
    }

    /**
     * A shop of each spinner type, as sent: {position, type, ticked bits, mode, courMethod}, with the
     * store mode ticked (shop mode for 1); each joins ActCo's children.
     */
    @Test
    public void openShopOfEachType() throws Exception {
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        Intent request = form(co, R.id.ca_tv_open_shop);
        // Each case reads as {position, type, ticked bits, mode, courMethod}. For example, {3, 4,
        // 11, 1, 11} picks position 3, ticks bits 11 and expects type 4, mode 1 and courMethod 11.
        // {8, 65, 0, 0, 2} ticks nothing, yet courMethod is 2 because position 8 hides those
        // sections. {5, 5} fills a class count instead.
        int[][] cases = {{0, 0, 1, 1, 1}, {1, 1, 2, 0, 2}, {2, 3, 4, 1, 4}, {3, 4, 11, 1, 11}, {4, 8, 9, 1, 9},
            {6, 32, 1, 0, 1}, {7, 64, 2, 0, 2}, {8, 65, 0, 0, 2}, {9, 66, 1, 0, 1}, {10, 67, 0, 0, 0}, {5, 5}};
        StringBuilder want = new StringBuilder(), got = new StringBuilder();
        for (int[] c : cases) {
            // A fresh form is built from the same request for every case, so no ticks carry over.
            ActOpenShop shop = Robolectric.buildActivity(ActOpenShop.class, request).setup().get();
            pick(shop, c[0]);
            if (c[0] == 5) {
                submit(shop, APPLY, null, R.id.aosi_et_clas, "6");
            } else {
                check(shop, c[0] == 1 ? R.id.aosi_rb_mode_shop : R.id.aosi_rb_mode_store);
                tick(shop, c[2]);
            }
            // The account carries a space, which the stored org drops: "xg shop5" becomes
            // "xgshop5".
            submit(shop, APPLY, "开通成功", R.id.aosi_et_account, "xg shop" + c[0], R.id.aosi_et_name, "吴店长",
                    R.id.aosi_et_shop_name, "店" + c[0], R.id.aosi_et_tel, "13900000022", R.id.aosi_et_addr, "长安路2号");
            // lastOrg is read only after the form finishes, so it is this case's org and not the
            // previous one.
            waitFor(shop::isFinishing);
            // Type 5 expects null mode and courMethod and a class count of 6. Every other case
            // expects its listed type, mode and courMethod and a null class.
            want.append(c[0] == 5 ? "5 null null 6" : c[1] + " " + c[3] + " " + c[4] + " null").append('|');
            got.append(show(lastOrg(backend).getJSONObject("shop"), "type", "mode", "courMethod", "clas")).append('|');
        }
        // All cases are joined into one assertion, so a failure shows every case side by side.
        assertEquals(want.toString(), got.toString());
        // The last case is position 5. Its top-level org has type 1 under fid 7001, even though
        // the nested shop type is 5.
        assertEquals("1 7001 店5 xgshop5 吴店长 长安路2号", show(lastOrg(backend), "type", "fid", "name", "account", "cap")
                + " " + lastOrg(backend).getJSONObject("shop").get("addr"));
        // Delivering RESULT_OK makes ActCo reload. With the 11 new shops it lists 15 children, and
        // row 14 is the last one opened.
        shadowOf(co).receiveResult(request, Activity.RESULT_OK, null);
        ListView children = co.findViewById(R.id.ca_lv);
        assertEquals("15 店5 门店", children.getCount() + " " + row(children, 14));
    }

    @Test
    public void openChainMallAndCourier() throws Exception {
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        ActOpenChain ch = Robolectric.buildActivity(ActOpenChain.class, form(co, R.id.ca_tv_open_chain)).setup().get();
        // This company's chain form hides the main-account choice. mainAccountServesOneChain shows
        // the case where it is offered.
        assertEquals(View.GONE, ch.findViewById(R.id.cao_rg_main).getVisibility());
        int bt = R.id.cao_bt_apply;
        submit(ch, bt, "账号不能少于6位", R.id.cao_et_account, "xg 12");
        submit(ch, bt, "请输入11位手机号", R.id.cao_et_account, "xgchain2", R.id.cao_et_name, "冯总",
                R.id.cao_et_org_name, "鲜果连锁二", R.id.cao_et_tel, "139");
        // A chain opens with a continue-or-stop dialog instead of a toast, so no toast is expected
        // here.
        submit(ch, bt, null, R.id.cao_et_tel, "13900000033");
        openAgain(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(true, ch.isFinishing());
        // The stored chain has type 15 under fid 7001.
        assertEquals("15 7001 鲜果连锁二 xgchain2 冯总", show(lastOrg(backend), "type", "fid", "name", "account", "cap"));

        ActOpenMall ma = Robolectric.buildActivity(ActOpenMall.class, form(co, R.id.ca_tv_open_mall)).setup().get();
        // The mall form checks the person's name right after the account.
        submit(ma, APPLY, "请输入负责人姓名", R.id.aosi_et_account, "xgmall2");
        submit(ma, APPLY, null, R.id.aosi_et_name, "陈经理", R.id.aosi_et_shop_name, "鲜果商城二", R.id.aosi_et_tel, "13900000044");
        openAgain(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("10 7001 鲜果商城二 xgmall2 陈经理", show(lastOrg(backend), "type", "fid", "name", "account", "cap"));

        Intent cour = form(co, R.id.ca_tv_open_cour);
        ActOpenCour cu = Robolectric.buildActivity(ActOpenCour.class, cour).setup().get();
        // xianguo4 is already taken by the existing courier, which chainMallCourierInfoByType
        // shows at child 3.
        submit(cu, APPLY, "账号已存在", R.id.aosi_et_account, "xianguo4", R.id.aosi_et_name, "卫师傅",
                R.id.aosi_et_shop_name, "鲜果物流二", R.id.aosi_et_tel, "13900000055");
        // Only the account changes; the other fields keep the values from the failed submit.
        submit(cu, APPLY, "开通成功", R.id.aosi_et_account, "xgcour2");
        waitFor(cu::isFinishing);
        assertEquals("20 7001 鲜果物流二 xgcour2 卫师傅", show(lastOrg(backend), "type", "fid", "name", "account", "cap"));

        // Passing the courier request back reloads ActCo. Rows 4 to 6 then hold the chain, mall
        // and courier in the order they were opened.
        shadowOf(co).receiveResult(cour, Activity.RESULT_OK, null);
        ListView children = co.findViewById(R.id.ca_lv);
        assertEquals("鲜果连锁二 连锁店|鲜果商城二 商城|鲜果物流二 物流",
                row(children, 4) + "|" + row(children, 5) + "|" + row(children, 6));
    }

    /** Chain and mall ask whether to open another; "不再开通" (NEUTRAL) closes the form, "继续开通" (NEGATIVE) clears it. */
    private static void openAgain(int button) {
        // The prompt's message is checked along with isShowing, so the button press targets this
        // dialog.
        waitFor(() -> latestDialog().isShowing() && "开通成功，是否继续开通？".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        clickDialog(button);
    }

    /** A company's first chain may use its main account; the next one, opened from the same form, needs its own. */
    @Test
    public void mainAccountServesOneChain() throws Exception {
        backend.db.getJSONArray("orgs").put(new JSONObject().put("id", 8001).put("type", 0).put("mid", 501).put("name", "新果公司")
                .put("tel", "13900008001").put("account", "xinguo").put("cap", "钱七").put("time", 1764979200000L));
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        ActOpenChain ch = Robolectric.buildActivity(ActOpenChain.class, form(co, R.id.ca_tv_open_chain)).setup().get();
        // The main-account option is preselected, so submitting blank fields succeeds and uses the
        // company's own account xinguo.
        assertTrue(((CompoundButton) ch.findViewById(R.id.cao_rb_main)).isChecked());
        submit(ch, R.id.cao_bt_apply, null);
        openAgain(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("15 8001 xinguo", show(lastOrg(backend), "type", "fid", "account"));
        // After the first chain the main-account group is hidden, and blank fields now fail the
        // account-length check.
        assertEquals(View.GONE, ch.findViewById(R.id.cao_rg_main).getVisibility());
        submit(ch, R.id.cao_bt_apply, "账号不能少于6位");
    }

    /** Before the company's detail answers, its links start no form: the forms read its children. */
    @Test
    public void formsWaitForCompanyDetail() throws Exception {
        ActMain main = login(ACCOUNT, PASSWD);
        ListView lv = coTab(main);
        // The proxy port is pointed at a socket that accepts connections but never answers, so the
        // company detail request hangs. The original value is put back in finally.
        String port = System.getProperty("https.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", Integer.toString(silent.getLocalPort()));
            // ActCo opens while its detail is still pending, and tapping open-chain must start no
            // form.
            lv.performItemClick(lv.getChildAt(0), 0, 0);
            assertNull(form(next(main, ActCo.class), R.id.ca_tv_open_chain));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    /** Taps child i in ActCo; starts the screen it asks for (none if cls is null). */
    private static <T extends Activity> T child(ActCo co, int i, Class<T> cls) {
        ListView lv = co.findViewById(R.id.ca_lv);
        // A fresh view is built through the adapter for row i, so rows beyond the drawn children
        // can still be tapped.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        // A null class means that child type has no info screen, and the tap must start nothing.
        if (cls == null) {
            assertNull(shadowOf(co).getNextStartedActivity());
            return null;
        }
        T info = next(co, cls);
        // The account field is filled only once the screen's detail has loaded. ActChainInfo uses
        // a different id for it than the other info screens.
        waitFor(() -> show(info, info instanceof ActChainInfo ? R.id.cai_tv_account : R.id.asd_tv_account).length() > 0);
        return info;
    }

    /** The link dialog's two buttons: what "打开链接" starts, then what "复制链接" copies. */
    private static String links(Activity a, int linkId) {
        // The link dialog is opened once per button: POSITIVE should start a view intent and
        // NEGATIVE should copy. The result reads "action data|clipboard".
        a.findViewById(linkId).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(a).getNextStartedActivity();
        a.findViewById(linkId).performClick();
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        return open.getAction() + " " + open.getData() + "|" + clip(a);
    }

    /**
     * Returns "action data" for link intents. For screen intents it returns the target's short
     * class name and its long extras A and B, for example ".activity.ActWxMin 7003 7001".
     */
    private static String started(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getData() != null ? i.getAction() + " " + i.getData()
                : i.getComponent().getShortClassName() + " " + i.getLongExtra("A", 0) + " " + i.getLongExtra("B", 0);
    }

    @Test
    public void shopInfoLinksAndMiniProgram() throws Exception {
        ActShopInfo info = child(openCo(login(ACCOUNT, PASSWD), 0), 0, ActShopInfo.class);
        String url = "https://shop.market-site.example/wechat/index.html?88001#2";
        // show joins the texts with single spaces. The values are the first shop's title, account,
        // name, address, three score figures, the two account statuses and its link.
        assertEquals("鲜果一店 xianguo1 钱店长 长安路1号 4 4 17 未绑定 未创建 " + url, show(info, R.id.tb_title, R.id.asd_tv_account,
                R.id.asd_tv_name, R.id.asd_tv_addr, R.id.asd_tv_score_avg, R.id.asd_tv_score_num, R.id.asd_tv_score_all,
                R.id.ca_tv_wx_pub_status, R.id.ca_tv_wx_min_status, R.id.asd_tv_link));
        assertEquals(Intent.ACTION_VIEW + " " + url + "|" + url, links(info, R.id.asd_tv_link));
        assertEquals(Intent.ACTION_VIEW + " http://shop.example/wei_chat_authority.jsp?sid=7002",
                started(info, R.id.ca_tv_wx_pub_open));

        info.findViewById(R.id.ca_tv_wx_min_create).performClick();
        ActWxMin wx = next(info, ActWxMin.class);
        // Each submit fixes the field named by the last error: company name, then credit code,
        // then phone.
        submit(wx, R.id.acw_bt_apply, "请输入企业名称");
        submit(wx, R.id.acw_bt_apply, "请输入统一社会信用代码", R.id.acw_et_corp_name, "鲜果一店有限公司");
        submit(wx, R.id.acw_bt_apply, null, R.id.acw_et_code, "91610000MA6TG0001X", R.id.acw_et_tel, "13900000002");
        waitFor(() -> latestDialog().isShowing()
                && "小程序创建成功，请复制授权链接发给商家完成授权".equals(String.valueOf(shadowOf(latestDialog()).getMessage())));
        // The positive button copies the authorization link, which ends with the id of the new
        // wxmin record.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        JSONObject reg = backend.db.getJSONArray("wxmin").getJSONObject(0);
        assertEquals("7002 7001 鲜果一店有限公司 91610000MA6TG0001X 13900000002", show(reg, "fk", "fid", "name", "code", "tel"));
        assertEquals("http://shop.market-site.example/wx/authorize?reg=" + reg.get("id"), clip(wx));
    }

    /** ActCo opens the info screen by the child's type; a type with no screen does nothing. Each status has its own row. */
    @Test
    public void chainMallCourierInfoByType() throws Exception {
        // Three orgs are added: a type 5 org that has no info screen, a chain whose mini program
        // is marked bound, and a second shop with no link.
        backend.db.getJSONArray("orgs").put(new JSONObject().put("id", 7006).put("type", 5).put("fid", 7001)
                .put("name", "鲜果其他").put("tel", "13900000006").put("time", 1764806400000L))
                .put(new JSONObject().put("id", 7007).put("type", 15).put("fid", 7001).put("name", "鲜果连锁二")
                .put("account", "xgchain2").put("chain", new JSONObject().put("isWxMinBinded", true)))
                .put(new JSONObject().put("id", 7008).put("type", 1).put("fid", 7001)
                .put("name", "鲜果二店").put("account", "xianguo5").put("cap", "吴店长").put("time", 1764806400000L));
        backend.db.getJSONArray("orgs").getJSONObject(3).getJSONObject("mall").put("isWxMinBinded", true);
        ActCo co = openCo(login(ACCOUNT, PASSWD), 0);
        // Row 4 is the type 5 org, so the tap must start nothing.
        child(co, 4, null);
        ActShopInfo shop = child(co, 6, ActShopInfo.class);
        assertEquals("鲜果二店 xianguo5 吴店长", show(shop, R.id.tb_title, R.id.asd_tv_account, R.id.asd_tv_name));
        // A shop with no link hides the link view.
        assertEquals(View.GONE, shop.findViewById(R.id.asd_tv_link).getVisibility());

        ActChainInfo chain = child(co, 1, ActChainInfo.class);
        String url = "https://shop.market-site.example/wechat/index.html?88002#2";
        assertEquals("鲜果连锁 xianguo 赵总 未绑定 " + url, show(chain, R.id.tb_title, R.id.cai_tv_account, R.id.cai_tv_name,
                R.id.cai_tv_wx_pub_status, R.id.cai_tv_link));
        assertEquals(Intent.ACTION_VIEW + " " + url + "|" + url, links(chain, R.id.cai_tv_link));
        assertEquals(".activity.ActWxMin 7003 7001", started(chain, R.id.cai_tv_wx_min_create));

        ActMallInfo mall = child(co, 2, ActMallInfo.class);
        url = "https://shop.market-site.example/wechat/index.html?88003#2";
        assertEquals("鲜果商城 xianguo3 孙经理 已绑定 已创建 " + url, show(mall, R.id.tb_title, R.id.asd_tv_account, R.id.asd_tv_name,
                R.id.ca_tv_wx_pub_status, R.id.ca_tv_wx_min_status, R.id.asd_tv_link));
        assertEquals(View.GONE, mall.findViewById(R.id.ca_tv_wx_pub_open).getVisibility());
        assertEquals(Intent.ACTION_VIEW + " " + url + "|" + url, links(mall, R.id.asd_tv_link));

        ActCourInfo cour = child(co, 3, ActCourInfo.class);
        assertEquals("鲜果物流 xianguo4 周师傅", show(cour, R.id.tb_title, R.id.asd_tv_account, R.id.asd_tv_name));
        // Row 5 is the added chain. Its bound flag shows the mini-program status as created while
        // the public account stays unbound.
        assertEquals("未绑定 已创建", show(child(co, 5, ActChainInfo.class), R.id.cai_tv_wx_pub_status, R.id.cai_tv_wx_min_status));
    }
}
