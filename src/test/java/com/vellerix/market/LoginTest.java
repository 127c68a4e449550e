/*
 * Robolectric tests of the login screen against the test backend, covering five cases: a first
 * login, an automatic login on the next launch, an automatic login the backend refuses, form
 * validation, and tab switching on the main screen. Most tests start with the inherited
 * login(ACCOUNT, PASSWD), which returns the ActMain it lands on. They then check the BeanMain and
 * BbgConfigCommon singletons, the started intents and the toasts. Some tests change backend.db
 * first, because the backend answers from it.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.seldevan.common.account.BeanAccount;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.market.co.FgCo;
import com.vellerix.market.activity.ActLogin;
import com.vellerix.market.activity.ActMain;
import com.vellerix.market.app.BeanMain;
import com.vellerix.market.fragment.MainTab01;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensMainAndStoresTheAccount() {
        ActMain main = login(ACCOUNT, PASSWD);

        // BeanMain holds both the user's uid and the marketer row id once login has finished.
        assertEquals(1001, BeanMain.getIns().getUid());
        assertEquals(501, BeanMain.getIns().getId());
        List<BeanAccount> accounts = BbgConfigCommon.getIns().getAccountList();
        // Exactly one stored entry after one login, so the account list has no duplicate from the
        // same login.
        assertEquals(1, accounts.size());
        assertEquals(ACCOUNT, accounts.get(0).getAccount());
        assertEquals(ACCOUNT, BbgConfigCommon.getIns().getAccount());
        assertTrue(main.findViewById(R.id.am_tab_home).isSelected());
    }

    @Test
    public void nextStartGoesStraightToMain() {
        login(ACCOUNT, PASSWD);

        // setup() runs create, start and resume, so the stored credentials trigger the automatic
        // login at once.
        ActLogin again = Robolectric.buildActivity(ActLogin.class).setup().get();

        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        // No dialog may stay on screen once the automatic login has handed over to ActMain.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void refusedAutoLoginShowsTheForm() throws Exception {
        login(ACCOUNT, PASSWD);
        // The stored widloc is negated, and the first marketer row loses its uid on the next line.
        // Together these make the automatic login that the new ActLogin attempts come back
        // refused.
        BbgConfigCommon.getIns().getSharedPref().saveWidloc(-BbgConfigCommon.getIns().getWidloc());
        backend.db.getJSONArray("marketers").getJSONObject(0).put("uid", 0);

        ActLogin again = Robolectric.buildActivity(ActLogin.class).setup().get();
        // The refusal arrives from a backend request, so the test waits for the toast instead of
        // reading it at once.
        waitFor(() -> "该账号不是市场人员".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form stays up, with the server label set and the account field
        // prefilled.
        assertEquals("BbgMarket正式版1.0.0", ((TextView) again.findViewById(R.id.al_tv_server)).getText().toString());
        assertEquals(ACCOUNT, ((EditText) again.findViewById(R.id.al_account)).getText().toString());
    }

    @Test
    public void formErrorsToast() {
        ActLogin login = loginForm();
        EditText account = login.findViewById(R.id.al_account);
        EditText passwd = login.findViewById(R.id.al_passwd);

        // With an empty form, the account prompt appears without any request.
        login.findViewById(R.id.al_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        account.setText(ACCOUNT);
        // A 5-character password is refused locally with an immediate toast. The 7-character one
        // below reaches the backend, which is why that case needs waitFor.
        passwd.setText("12345");
        login.findViewById(R.id.al_login).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        passwd.setText("1234567");
        login.findViewById(R.id.al_login).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must not start any activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void tabsSwitch() {
        ActMain main = login(ACCOUNT, PASSWD);
        Fragment home = main.getFragmentManager().findFragmentById(R.id.am_content);
        assertTrue(home instanceof MainTab01);

        main.findViewById(R.id.am_tab_co).performClick();
        // The company tab builds its view lazily, so the test waits until its bal_lv exists.
        waitFor(() -> main.findViewById(R.id.bal_lv) != null);

        // Tabs are hidden rather than replaced, so the home fragment still exists but is hidden.
        assertTrue(home.isHidden());
        assertTrue(main.findViewById(R.id.am_tab_co).isSelected());
        assertFalse(main.findViewById(R.id.am_tab_home).isSelected());
        assertEquals("公司", ((TextView) main.findViewById(R.id.tb_title)).getText().toString());
        // Of all the attached fragments, only the FgCo one may be visible.
        for (Fragment tab : main.getFragmentManager().getFragments()) {
            assertEquals(tab instanceof FgCo, tab.isVisible());
        }
    }
}
