/*
 * Checks the shared library helpers against plain references. The long-keyed maps are compared
 * with a TreeMap over random puts and removes, and the ordered inserts with a sorted list. Money,
 * day and time strings are checked against fixed texts. The permission watchers are checked by
 * feeding permission results straight to a login screen. The random seeds are fixed, so every run
 * makes the same sequence.
 */
package com.vellerix.market;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.seldevan.common.util.BbgTimeSpan;
import com.seldevan.common.util.MapLongToInt;
import com.seldevan.common.util.MapLongToLong;
import com.seldevan.common.util.MapLongToObj;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.PermissionsBbg;
import com.seldevan.common.util.RsOrderComparable;
import com.seldevan.common.util.RsOrderLong;
import com.vellerix.market.activity.ActLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: the library's maps, orders, money, day and time helpers and permission watchers. */
public class LibUtilsTest extends AppTest {

    @Test
    public void mapsKeepKeysSortedAndFindThem() {
        // Seed 7 gives the same put and remove sequence each run.
        Random r = new Random(7);
        MapLongToInt mi = new MapLongToInt();
        MapLongToLong ml = new MapLongToLong(3);
        MapLongToObj<String> mo = new MapLongToObj<>();
        TreeMap<Long, Integer> ref = new TreeMap<>();
        for (int n = 0; n < 300; n++) {
            // Keys run from -10 to 29, so negative keys and many repeats occur; about one step in
            // three is a remove.
            long k = r.nextInt(40) - 10;
            if (r.nextInt(3) == 0) {
                Integer old = ref.remove(k);
                // remove returns the old value. For an absent key it returns -1 from the int and
                // long maps and null from the object map.
                assertEquals(old == null ? -1 : old, mi.remove(k));
                assertEquals(old == null ? -1 : old, ml.remove(k));
                assertEquals(old == null ? null : "v" + old, mo.remove(k));
            } else {
                int v = r.nextInt(1000);
                ref.put(k, v);
                mi.put(k, v);
                ml.put(k, v);
                mo.put(k, "v" + v);
            }
            assertEquals(ref.size(), mi.size());
            assertEquals(ref.size(), ml.size());
            assertEquals(ref.size(), mo.size());
            // Probes -11 to 30, one past each end of the key range, so misses below and above are
            // checked too.
            for (long key = -11; key < 31; key++) {
                Integer v = ref.get(key);
                // A present key's expected index is its rank in sorted order, which is the number
                // of smaller keys in the TreeMap.
                int index = v == null ? -1 : ref.headMap(key).size();
                assertEquals(v == null ? -1 : v, mi.get(key));
                assertEquals(v == null ? -1 : v, ml.get(key));
                assertEquals(v == null ? null : "v" + v, mo.get(key));
                // indexOfKey gives some negative number on a miss; clamping to -1 lets one
                // expected value cover every miss.
                assertEquals(index, Math.max(-1, mi.indexOfKey(key)));
                assertEquals(index, Math.max(-1, ml.indexOfKey(key)));
                assertEquals(index, Math.max(-1, mo.indexOfKey(key)));
            }
        }
        // Writing key 99 into each clone must leave the original without it, so a clone does not
        // share storage with its source.
        MapLongToInt copy = mi.clone();
        copy.put(99, 1);
        ml.clone().put(99, 1);
        mo.clone().put(99, "x");
        assertEquals(-1, mi.get(99));
        assertEquals(-1, ml.get(99));
        assertNull(mo.get(99));
        // After clear, the map takes new entries normally.
        mi.clear();
        mi.put(5, 6);
        assertEquals(1, mi.size());
        assertEquals(6, mi.get(5));
    }

    @Test
    public void ordersInsertEachItemInPlace() {
        // 40 values from 0 to 14, so many repeat and equal values must be inserted without loss.
        Random r = new Random(3);
        int count = 40;
        Integer[] asc = new Integer[count], desc = new Integer[count], grown = new Integer[0];
        Id[] ascId = new Id[count], descId = new Id[count], grownId = new Id[0];
        List<Integer> list = new ArrayList<>(), ref = new ArrayList<>();
        List<Id> listId = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            int v = r.nextInt(15);
            ref.add(v);
            // The fixed-array forms are given n, the count already filled, and insert into the
            // first n + 1 slots.
            RsOrderComparable.addByAsc(asc, v, n);
            RsOrderComparable.addByDesc(desc, v, n);
            // The growing form returns a new array one longer each time, so the result must be
            // reassigned.
            grown = RsOrderComparable.addByDesc(grown, v);
            RsOrderComparable.addByDesc(list, v);
            RsOrderLong.addByAsc(ascId, new Id(v), n);
            RsOrderLong.addByDesc(descId, new Id(v), n);
            grownId = RsOrderLong.addByDesc(grownId, new Id(v));
            RsOrderLong.addByDesc(listId, new Id(v));
        }
        // Sorting the plain list gives the ascending reference, and reversing it gives the
        // descending one.
        Collections.sort(ref);
        assertEquals(ref, Arrays.asList(asc));
        assertEquals(ref, ids(Arrays.asList(ascId)));
        Collections.reverse(ref);
        assertEquals(ref, Arrays.asList(desc));
        assertEquals(ref, Arrays.asList(grown));
        assertEquals(ref, list);
        assertEquals(ref, ids(Arrays.asList(descId)));
        assertEquals(ref, ids(Arrays.asList(grownId)));
        assertEquals(ref, ids(listId));
    }

    @Test
    public void moneyTextsKeepCentsAndSign() {
        // Amounts are in cents: 12345 prints ¥123.45. Trailing zeros are dropped, so 12340 prints
        // ¥123.4 and 12300 prints ¥123, while 12305 keeps its inner zero.
        assertEquals("¥123.45", MyUtils.getMoneyWithLabel(12345));
        assertEquals("¥123.4", MyUtils.getMoneyWithLabel(12340));
        assertEquals("¥123.05", MyUtils.getMoneyWithLabel(12305));
        assertEquals("¥123", MyUtils.getMoneyWithLabel(12300));
        // Negative amounts put the sign after the ¥; null gives an empty string.
        assertEquals("¥-1.5", MyUtils.getMoneyWithLabel(-150));
        assertEquals("¥-0.05", MyUtils.getMoneyWithLabel(-5));
        assertEquals("", MyUtils.getMoneyWithLabel((Integer) null));
        // getMoneyNum gives the same number without the ¥.
        assertEquals("0.1", MyUtils.getMoneyNum(10).toString());
        assertEquals("-0.3", MyUtils.getMoneyNum(Integer.valueOf(-30)).toString());
        assertEquals("", MyUtils.getMoneyNum((Integer) null).toString());
        // The long overloads must agree with the int ones.
        assertEquals("¥123.45", MyUtils.getMoneyWithLabel(12345L).toString());
        assertEquals("¥0.05", MyUtils.getMoneyWithLabel(5L).toString());
        assertEquals("¥-0.05", MyUtils.getMoneyWithLabel(-5L).toString());
    }

    @Test
    public void dayAndTimeTexts() {
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.JANUARY, 5, 9, 7);
        int day = MyUtils.getDay(c);
        // The day number is year * 10000 + month index * 100 + day. The month is zero-based as
        // Calendar gives it, so the first month reads 00.
        assertEquals(20200005, day);
        assertEquals("2020-01-05", MyUtils.getDayFull(day).toString());
        // Printing adds one to the month: 08 prints as 09, 09 as 10, and 11 as 12.
        assertEquals("2020-09-30", MyUtils.getDayFull(20200830).toString());
        assertEquals("2020-10-05", MyUtils.getDayFull(20200905).toString());
        assertEquals("12-31", MyUtils.getDayNoYear(20201131).toString());
        // getDayText also takes the zero-based month, so 8 prints as 09.
        assertEquals("2020-09-03", MyUtils.getDayText(2020, 8, 3).toString());
        // getCalendar reverses the encoding.
        Calendar back = MyUtils.getCalendar(day);
        assertEquals(Calendar.JANUARY, back.get(Calendar.MONTH));
        assertEquals(5, back.get(Calendar.DAY_OF_MONTH));

        long t = c.getTimeInMillis(), hour = 3600_000L;
        // Up to 24 hours apart, only the clock time shows; at 25 hours the month and day are
        // added. A first argument of 0 gives null.
        assertEquals("09:07", MyUtils.getTimeExpe(t, t - hour));
        assertEquals("09:07", MyUtils.getTimeExpe(t, t - 24 * hour));
        assertEquals("01-05 09:07", MyUtils.getTimeExpe(t, t - 25 * hour));
        assertNull(MyUtils.getTimeExpe(0, t));
        assertEquals("2020-01-05 09:07", MyUtils.getFormatDate(t));

        // With one argument the span runs until now and prints 至今 as its end; with two, both ends
        // are printed around 至.
        assertEquals("2020-01-05 09:07至至今", new BbgTimeSpan(t).getTimeSpanText().toString());
        assertEquals("2020-01-05 09:07至2020-01-06 09:07", new BbgTimeSpan(t, t + 24 * hour).getTimeSpanText().toString());
        // The second argument takes part in equality: spans that differ only in it are unequal.
        assertTrue(new BbgTimeSpan(t, 5).equals(t, 5));
        assertEquals(new BbgTimeSpan(t, 5), new BbgTimeSpan(t, 5));
        assertNotEquals(new BbgTimeSpan(t, 5), new BbgTimeSpan(t, 6));
    }

    @Test
    public void permissionWatchersAnswerOnce() {
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        String[] call = {CALL_PHONE};

        // Refused: MyUtils.call's watcher falls back to the dialer, then is gone.
        MyUtils.call(act, "13800000000");
        // MyUtils.call asks for CALL_PHONE because the screen does not hold it.
        assertEquals(CALL_PHONE, sa.getLastRequestedPermission().requestedPermissions[0]);
        sa.clearNextStartedActivities();
        // The request code 23 has no effect, since BaseAct passes results on without it; the same
        // holds for 0 below.
        act.onRequestPermissionsResult(23, call, new int[]{PERMISSION_DENIED});
        // Refused, the watcher opens the dialer instead of calling.
        assertEquals(Intent.ACTION_DIAL, sa.getNextStartedActivity().getAction());
        act.onRequestPermissionsResult(23, call, new int[]{PERMISSION_DENIED});
        // A second result finds no watcher left, so nothing starts.
        assertNull(sa.getNextStartedActivity());

        // Granted: the call goes out, once.
        MyUtils.call(act, "13800000000");
        sa.clearNextStartedActivities();
        act.onRequestPermissionsResult(23, call, new int[]{PERMISSION_GRANTED});
        // Granted, the watcher places the call itself, with the number as a tel: URI.
        assertEquals("tel:13800000000", sa.getNextStartedActivity().getDataString());
        act.onRequestPermissionsResult(23, call, new int[]{PERMISSION_GRANTED});
        assertNull(sa.getNextStartedActivity());

        // A watcher with a reason shows it and offers the settings; cancel drops the watcher.
        int[] granted = {0};
        // granted is an array so the anonymous class can count its calls.
        PermissionsBbg.addWatcherPermission(new String[]{CAMERA}, new PermissionsBbg.WatcherPermission() {
            public void granted() {
                granted[0]++;
            }

            public int refused() {
                // Returning a string resource from refused makes PermissionsBbg show that text in
                // a dialog.
                return R.string.t_tel_permission;
            }
        });
        // Still not held, since nothing has granted CAMERA yet.
        assertFalse(PermissionsBbg.hasPerm(act, CAMERA));
        sa.clearNextStartedActivities();
        act.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        AlertDialog reason = latestDialog();
        assertEquals("请允许拨打电话", shadowOf(reason).getMessage().toString());
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens this app's page in system settings.
        Intent settings = waitFor(sa::getNextStartedActivity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.vellerix.market", settings.getDataString());
        // The watcher survived the positive answer, so a second denial shows the dialog again.
        act.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        AlertDialog again = latestDialog();
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !again.isShowing());
        act.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        // No new dialog and no granted call: cancel removed the watcher, so the later grant
        // reaches no one.
        assertSame(again, latestDialog());
        assertEquals(0, granted[0]);
        // Granting through the shadow application makes hasPerm report the permission, whatever
        // the watchers hold.
        shadowOf(act.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionsBbg.hasPerm(act, CAMERA));

        // Of two refusing watchers, cancelling the first dialog drops its own watcher only.
        int[] grants = {0, 0};
        // Two watchers on the same permission, each with its own message, added through the
        // single-permission overload.
        for (int res : new int[]{R.string.t_tel_permission, R.string.t_passwd_error}) {
            PermissionsBbg.addWatcherPermission(CAMERA, new PermissionsBbg.WatcherPermission() {
                public void granted() {
                    grants[res == R.string.t_tel_permission ? 0 : 1]++;
                }

                public int refused() {
                    return res;
                }
            });
        }
        act.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Each refusing watcher shows its own dialog, so the last two shown belong to them. Which
        // one comes first is not fixed, so its message decides which count should stay 0.
        AlertDialog first = (AlertDialog) shown.get(shown.size() - 2);
        boolean firstIsTel = "请允许拨打电话".equals(shadowOf(first).getMessage().toString());
        // Cancelling only the first dialog drops only its watcher; the grant then reaches the
        // other watcher exactly once.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !first.isShowing());
        act.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertEquals(firstIsTel ? Arrays.asList(0, 1) : Arrays.asList(1, 0), Arrays.asList(grants[0], grants[1]));
    }

    private static List<Integer> ids(List<Id> items) {
        // Converts the ids back to int for comparison with the Integer reference list.
        return items.stream().map(i -> (int) i.id()).collect(Collectors.toList());
    }

    /**
     * Minimal item for RsOrderLong, placed by its long id.
     */
    private static final class Id implements RsOrderLong.IdRs {
        private final long id;

        Id(long id) {
            this.id = id;
        }

        public long id() {
            return id;
        }
    }
}
