/*
 * Robolectric test of a first launch: ActLogin opens with an agreement dialog and an empty server
 * label. Only after the positive button is pressed does the label show the version text and the
 * account form become visible.
 */
package com.vellerix.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.vellerix.market.activity.ActLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstRunShowsAgreementThenLoginForm() {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        AlertDialog agreement = latestDialog();
        assertTrue(agreement.isShowing());
        assertTrue(login.findViewById(R.id.al_tv_server) instanceof TextView);
        assertEquals("", ((TextView) login.findViewById(R.id.al_tv_server)).getText().toString());

        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> !agreement.isShowing());
        assertEquals("BbgMarket正式版1.0.0", ((TextView) login.findViewById(R.id.al_tv_server)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.al_account).getVisibility());
    }
}
