/*
 * Drives library screens, widgets, picture helpers and network calls inside Robolectric: each test
 * builds a widget or calls a static helper, acts on it through clicks, touches or dialog buttons,
 * and checks views, toasts, started intents, the clipboard and the files that AppTest's backend
 * serves or stores. Native graphics mode lets Bitmap encode and decode real pixels, so sizes read
 * back from files mean something. Network results arrive from other threads, so they land in
 * synchronized lists or a main-looper handler, and the tests poll with waitFor before asserting.
 * The activity made before each test is the context, and its shadow records started intents.
 */
package com.vellerix.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.activity.BaseActTab;
import com.seldevan.common.pic.UtilPic;
import com.seldevan.common.pic.WdPicPreview;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.DialogQuery;
import com.seldevan.common.widget.ImageViewBbg;
import com.seldevan.common.widget.WdCourse;
import com.seldevan.common.widget.WdMainItem;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.common.widget.WdTel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: the library's screens, widgets, pictures and NetBbg calls that no screen of this app uses. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibViewsTest extends AppTest {
    /**
     * Prefix for plain GETs of stored files; getTextUi gets it plus a relative path such as
     * t/hello.txt, which the backend serves from its /t/hello.txt entry.
     */
    private static final String OSS = "http://ossd.market-site.example/";
    /**
     * Prefix for calls the backend keys under /bbg/, as the cut registered for /bbg/gone shows.
     */
    private static final String BBG = "https://shop.market-site.example/bbg/";
    /**
     * Rebuilt before each test; widgets take it as context, and its shadow holds the intents they
     * start.
     */
    private Activity act;

    @Before
    public void host() {
        // setup() runs create, start and resume, so the activity can host content views and
        // dialogs.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's own folder, which the login form's update check makes at every start
        com.seldevan.common.util.BbgConfigCommon.getIns().getLocalPath();
    }

    @Test
    public void tabScreenShowsViewsAsTabsAndListScreenItsList() {
        // The asserts that follow show the base screen takes its title, tab labels and pages from
        // TabAct's overrides while being set up.
        TabAct tabs = Robolectric.buildActivity(TabAct.class).setup().get();
        assertEquals("标签", text(tabs, R.id.tb_title));
        // initData already saw an adapter on the pager, so code placed in initData may rely on it.
        assertTrue(tabs.adapterReadyInInitData);
        ViewGroup bar = tabs.findViewById(R.id.bat_tab);
        ViewPager pager = tabs.findViewById(R.id.bat_vp);
        assertEquals(2, bar.getChildCount());
        assertEquals("待处理", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("已完成", ((TextView) bar.getChildAt(1)).getText().toString());
        // The first page starts as the pager's first child, and the first label starts selected.
        assertSame(tabs.pages[0], pager.getChildAt(0));
        assertTrue(bar.getChildAt(0).isSelected());

        // Clicking the second label selects it, deselects the first, and leaves only the second
        // page attached to the pager.
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getChildCount());
        assertSame(tabs.pages[1], pager.getChildAt(0));
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());

        LvAct lv = Robolectric.buildActivity(LvAct.class).setup().get();
        assertEquals("列表", text(lv, R.id.tb_title));
        // Three rows prove the adapter set in LvAct.init reaches the base screen's list view.
        assertEquals(3, ((android.widget.ListView) lv.findViewById(R.id.bal_lv)).getAdapter().getCount());
    }

    @Test
    public void queryDayChecksTheRangeAndKeepsResults() {
        WdQueryDay query = new WdQueryDay(act, null);
        Calendar today = Calendar.getInstance(), next = Calendar.getInstance();
        // Forty days ahead of today always falls in a later month, because no month has more than
        // 31 days; the month checks on reopened pickers rely on this.
        next.add(Calendar.DAY_OF_MONTH, 40);
        int dayNext = MyUtils.getDay(next);
        List<int[]> queries = new ArrayList<>();
        // Records each (begin, end) pair of day numbers the widget reports.
        query.setOnQueryListener((b, e) -> queries.add(new int[]{b, e}));

        act.setContentView(query);
        query.findViewById(R.id.wqd_et_begin).performClick();
        pick(next);
        // The begin field shows the picked day in MyUtils.getDayText form as soon as the picker is
        // confirmed.
        assertEquals(MyUtils.getDayText(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)).toString(),
                query.getTextBegin().toString());
        // Begin later than the default end of today: only a toast appears, the listener is not
        // called, and isQueried stays false.
        query.findViewById(R.id.wqd_bt_query).performClick();
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        assertTrue(queries.isEmpty());
        assertFalse(query.isQueried());

        query.findViewById(R.id.wqd_et_end).performClick();
        DatePickerDialog reopened = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end picker still opens on today's month, so the refused query changed neither field.
        assertEquals(today.get(Calendar.MONTH), reopened.getDatePicker().getMonth());
        pick(next);
        // exeQuery runs the same check as the button; begin equal to end passes, so the listener
        // gets both days.
        query.exeQuery();
        assertArrayEquals(new int[]{dayNext, dayNext}, queries.get(0));
        assertTrue(query.isQueried());
        query.findViewById(R.id.wqd_et_begin).performClick();
        // After a query the begin picker opens on the picked day's month, not on today's.
        assertEquals(next.get(Calendar.MONTH), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());

        query.saveQueryRs("later");
        assertEquals("later", query.getQueryRs(dayNext, dayNext));
        assertEquals("later", query.getQueryRsCur());
        // A result is found only under the exact begin and end it was saved with; one day later on
        // the end gives null.
        assertNull(query.getQueryRs(dayNext, dayNext + 1));
        int dayToday = MyUtils.getDay(today);
        query.setBegin(dayToday);
        query.saveQueryRs("today");
        // After setBegin moves begin to today, the new result is found with an end of 0, and
        // getAllRs holds one entry, not two.
        assertEquals("today", query.getQueryRs(dayToday, 0));
        assertEquals(1, query.getAllRs().size());
    }

    @Test
    public void dialogQueryChecksTheRange() {
        List<long[]> queries = new ArrayList<>();
        // The constructor shows the dialog itself; latestDialog then fetches it.
        new DialogQuery(act, "查询", (b, e) -> queries.add(new long[]{b, e}));
        AlertDialog dialog = latestDialog();
        Calendar day = Calendar.getInstance();
        // With hour, minute, second and millisecond zeroed, day is the first millisecond of 10
        // March, the value the listener gets as begin.
        day.set(2024, Calendar.MARCH, 10, 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar before = (Calendar) day.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);

        dialog.findViewById(R.id.dq_et_begin).performClick();
        pick(day);
        // The field shows year-month-day with a 1-based month and no zero padding.
        assertEquals("2024-3-10", text(dialog, R.id.dq_et_begin));
        dialog.findViewById(R.id.dq_et_end).performClick();
        pick(before);
        // With the end one day before the begin, the positive button only shows a toast, and
        // unlike a plain AlertDialog the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(queries.isEmpty());

        dialog.findViewById(R.id.dq_et_end).performClick();
        pick(day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long begin = day.getTimeInMillis();
        // The end is the day's last millisecond: a day has 86,400,000 ms, and minus 1 gives begin
        // + 86,399,999, which is 23:59:59.999, so a one-day range covers the whole day; a valid
        // range also closes the dialog.
        assertArrayEquals(new long[]{begin, begin + 86399999L}, queries.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mainItemGridShowsItsItems() {
        WdMainItem main = new WdMainItem(act, null);
        int[] clicked = {-1};
        // Arguments: the title's string id, the items, an item-click listener, and a last argument
        // left null.
        main.setData(R.string.to, Arrays.asList(new WdMainItem.MainItem(R.string.course, true),
                new WdMainItem.MainItem(R.string.loading, false)), (p, v, pos, id) -> clicked[0] = pos, null);
        assertEquals("至", text(main, R.id.wmi_tv_title));
        GridView grid = main.findViewById(R.id.wmi_gv);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("教程", text(row, R.id.im_tv_name));
        // getView returns the convertView it is given, rebound to the second item's name, so grid
        // rows are reused.
        assertSame(row, grid.getAdapter().getView(1, row, grid));
        assertEquals("加载中…", text(row, R.id.im_tv_name));
        // The click listener receives the clicked position, here 1.
        grid.performItemClick(row, 1, 1);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void courseOpensOrCopiesTheVideo() {
        WdCourse course = new WdCourse(act, null);
        assertEquals("教程", course.getText().toString());
        // A short click opens the course address in a viewer through ACTION_VIEW.
        course.performClick();
        Intent video = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.market-site.example", video.getDataString());

        // A long click starts nothing at once; it copies the address to the clipboard and shows it
        // in a dialog.
        course.performLongClick();
        assertNull(shadowOf(act).getNextStartedActivity());
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.market-site.example", clip.getText().toString());
        assertEquals("https://www.market-site.example", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming that dialog starts a HOME-category intent, which goes to the launcher;
        // waitFor returns that intent once it has started.
        assertTrue(waitFor(() -> shadowOf(act).getNextStartedActivity()).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void telDialsAndTexts() {
        WdTel tel = new WdTel(act, null);
        tel.setText("13800000000");
        assertEquals("13800000000", text(tel, R.id.wtel_tel));
        int[] views = {R.id.wtel_tel, R.id.wtel_call, R.id.wtel_msg};
        String[] uris = {"tel:13800000000", "tel:13800000000", "smsto:13800000000"};
        // The number view and the call button both open the dialer with a tel: URI, and the
        // message button uses ACTION_SENDTO with smsto:. Each getNextStartedActivity pops one
        // intent, so each pass reads the intent its own click started.
        for (int i = 0; i < 3; i++) {
            tel.findViewById(views[i]).performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(i < 2 ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, next.getAction());
            assertEquals(uris[i], next.getDataString());
        }
        // The two-argument setText also sets the message text, which is sent as the sms_body
        // extra.
        tel.setText("02088888888", "你好");
        tel.findViewById(R.id.wtel_msg).performClick();
        Intent sms = shadowOf(act).getNextStartedActivity();
        assertEquals("smsto:02088888888", sms.getDataString());
        assertEquals("你好", sms.getCharSequenceExtra("sms_body").toString());
        View.OnLongClickListener longClick = v -> true;
        tel.setOnLongClickListener(longClick);
        // A long-click listener set on the widget reaches the inner number view, whose
        // performLongClick then returns the listener's true.
        assertTrue(tel.findViewById(R.id.wtel_tel).performLongClick());
    }

    @Test
    public void addSucDialogContinuesOrFinishes() {
        int[] continued = {0};
        // Account first, then the app and server names that are joined into the download line,
        // then the description, then the callback for continuing.
        MyUtils.showDialogAddSuc(act, "shop01", "商家版", "正式服", "初始密码123456", o -> continued[0]++);
        AlertDialog dialog = latestDialog();
        assertEquals("请下载商家版（正式服）后登录", text(dialog, R.id.aas_tv_download));
        assertEquals("shop01", text(dialog, R.id.aas_tv_account));
        assertEquals("初始密码123456", text(dialog, R.id.aas_tv_descr));
        // The negative button runs the callback once and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> continued[0] == 1);
        assertFalse(act.isFinishing());

        MyUtils.showDialogAddSuc(act, "shop02", "商家版", "正式服", "", o -> continued[0]++);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity without calling the callback, so the count
        // stays at 1.
        waitFor(act::isFinishing);
        assertEquals(1, continued[0]);
    }

    @Test
    public void previewLoadsPicturesFromOssAndSwipes() throws Exception {
        // The two widths differ so that width() tells which picture is on screen.
        backend.files.put("/pics/a.png", png(40, 20));
        backend.files.put("/pics/b.png", png(30, 30));
        WdPicPreview preview = new WdPicPreview(act, null);
        act.setContentView(preview);
        ImageViewBbg iv = preview.findViewById(R.id.pwp_iv);

        // Makes the preview visible and shows a progress dialog until the first picture arrives.
        preview.set(new String[]{"pics"}, "a.png,b.png", false);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof DialogProgressBbg && loading.isShowing());
        assertEquals("加载中…", ((TextView) loading.findViewById(net.duohuo.dhroid.R.id.id_tv_loadingmsg)).getText().toString());
        // The loading dialog is checked only after the 40-wide picture shows.
        waitFor(() -> width(iv) == 40);
        assertFalse(loading.isShowing());

        // A leftward swipe, from x 300 to 100, moves to the next picture.
        swipe(iv, 300, 100);
        waitFor(() -> width(iv) == 30);
        // With the store emptied, later swipes still show pictures at once and without waiting, so
        // pictures already fetched are kept locally; leftward from the last picture wraps round to
        // the first.
        backend.files.clear();
        swipe(iv, 300, 100);
        assertEquals(40, width(iv));
        // A rightward swipe goes back one picture.
        swipe(iv, 100, 300);
        assertEquals(30, width(iv));
        // A 100-pixel move leaves the picture unchanged, while the 200-pixel moves above switch
        // it.
        swipe(iv, 100, 200);
        assertEquals(30, width(iv));

        preview.set(new String[]{"pics"}, "c.png", true);
        // A missing file ends in a failure toast; a click on the preview then hides it.
        waitFor(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
        preview.performClick();
        assertEquals(View.GONE, preview.getVisibility());

        ImageViewBbg sized = new ImageViewBbg(act);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
        // setImageBitmap resizes the given layout params from the bitmap and the four values
        // passed to set; with 0, 100, 150, 0 and a 400×200 bitmap they become 150 by 100.
        sized.set(0, 100, 150, 0, params);
        sized.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(150, params.width);
        assertEquals(100, params.height);
        // With the fourth value at 30, the height is 30.
        sized.set(100, 0, 0, 30, params);
        sized.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(30, params.height);
        // With only the first value set, the height follows the bitmap's 2:1 shape: 100 × 200 /
        // 400 = 50.
        sized.set(100, 0, 0, 0, params);
        sized.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(50, params.height);
        backend.files.put("/pics/bad.png", "not a picture".getBytes(StandardCharsets.UTF_8));
        sized.set(0, 100, 0, 0, params);
        // Bytes that are not a picture must still close the loading dialog, so a failed decode
        // does not leave it on screen.
        sized.setImagePublic(new String[]{"pics"}, "bad.png", true);
        Dialog bad = ShadowDialog.getLatestDialog();
        waitFor(() -> !bad.isShowing());
    }

    @Test
    public void utilPicCompressesAndCopies() throws Exception {
        File dir = act.getCacheDir();
        File src = new File(dir, "src.png");
        Files.write(src.toPath(), png(400, 200));
        // Copies byte for byte to a destination given as a path string.
        UtilPic.copyFile(src, dir + "/copy.png");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(dir, "copy.png").toPath()));
        String[] names = {"p1.png", "p2.png", "p3.png"};
        // Names pair with sources by position; the missing middle source leaves no p2.png, yet
        // p3.png is still written, so one failed copy does not stop the rest.
        UtilPic.copyFilePub(Arrays.asList(src.getPath(), dir + "/none.png", src.getPath()), new String[]{"pub"}, names);
        // The returned folder path ends with a separator, since the names are appended to it
        // directly.
        String pub = MyUtils.getExternalFilesDir(new String[]{"pub"});
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(new File(pub + names[0]).exists(),
                new File(pub + names[1]).exists(), new File(pub + names[2]).exists()));

        // On a 400×200 picture, a limit of 100 gives 200×100 while 150 leaves 400×200, so the
        // output is either halved or kept, not scaled to the limit exactly.
        UtilPic.saveCompressImage(src.getPath(), dir + "/w.jpg", 100, Bitmap.CompressFormat.JPEG, 80);
        assertArrayEquals(new int[]{200, 100}, bounds(dir + "/w.jpg"));
        UtilPic.saveCompressImage(src.getPath(), dir + "/w2.jpg", 150, Bitmap.CompressFormat.JPEG, 80);
        assertArrayEquals(new int[]{400, 200}, bounds(dir + "/w2.jpg"));
        // A limit of 20000 halves the picture; 100000 keeps it whole.
        UtilPic.saveCompressImage(src.getPath(), new File(dir, "n.jpg"), 20000);
        assertArrayEquals(new int[]{200, 100}, bounds(dir + "/n.jpg"));
        UtilPic.saveCompressImage(src.getPath(), new File(dir, "n2.jpg"), 100000);
        assertArrayEquals(new int[]{400, 200}, bounds(dir + "/n2.jpg"));

        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        Bitmap small = UtilPic.compressBmByMinWidthAndHeight(wide, 100);
        // The input is recycled, so callers must not use the bitmap they passed in.
        assertEquals(Arrays.asList(100, 25, true), Arrays.asList(small.getWidth(), small.getHeight(), wide.isRecycled()));
        small = UtilPic.compressBmByMinWidthAndHeight(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 100);
        assertEquals(Arrays.asList(25, 100), Arrays.asList(small.getWidth(), small.getHeight()));
        // 120×120 comes out 60×60, not 100×100; all three sizes match halving until the longer
        // side is at most 100 (400 → 200 → 100, and 120 → 60).
        small = UtilPic.compressBmByMinWidthAndHeight(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888), 100);
        assertEquals(Arrays.asList(60, 60), Arrays.asList(small.getWidth(), small.getHeight()));
        // Asking for the width or height the bitmap already has returns a bitmap that is not
        // recycled.
        assertFalse(UtilPic.compressBmByWidth(BitmapFactory.decodeFile(src.getPath()), 400).isRecycled());
        assertFalse(UtilPic.compressBmByHeight(BitmapFactory.decodeFile(src.getPath()), 200).isRecycled());
    }

    @Test
    public void netGetsTextAndPictures() throws Exception {
        backend.files.put("/t/hello.txt", "你好 text".getBytes(StandardCharsets.UTF_8));
        backend.files.put("/pics/a.png", png(40, 20));
        // Responses may be added off the test thread; the synchronized list keeps those adds
        // consistent with waitFor's size checks.
        List<Object> got = Collections.synchronizedList(new ArrayList<>());
        // A missing text file gives an empty string, not null.
        for (String path : new String[]{"t/hello.txt", "t/none.txt"}) {
            NetBbg.getTextUi(new NetBbg.GetText() {
                public String ipAndPathAndData() {
                    return OSS + path;
                }

                public void response(String result) {
                    got.add(result);
                }
            });
        }
        // The backend answers the post with a JSON echo whose data object holds the posted fields.
        NetBbg.postUiText(new NetBbg.PostText() {
            public StringBuilder ipAndPath() {
                return new StringBuilder(BBG).append("upload");
            }

            public Map<String, Object> request() {
                return Collections.singletonMap("name", "张三");
            }

            public void response(String result) {
                got.add(result);
            }
        });
        // Both picture calls write to the same local path; the final byte check relies on the
        // failed fetch leaving a.png's copy in place.
        File loc = new File(act.getCacheDir(), "net/a.png");
        for (String name : new String[]{"a.png", "none.png"}) {
            NetBbg.getPicBbgUi(new NetBbg.GetPicBbg() {
                protected StringBuilder dirAndName() {
                    return new StringBuilder("pics/").append(name);
                }

                protected String pathLoc() {
                    return loc.getPath();
                }

                protected void response(boolean isSuc) {
                    got.add(isSuc);
                }
            });
        }
        // With 404 registered for /bbg/gone, the response gets an empty JSON object of length 0,
        // not null.
        backend.cuts.put("/bbg/gone", 404);
        NetBbg.getBbgUi(new NetBbg.GetBbg() {
            public StringBuilder urlPathAndData() {
                return new StringBuilder("gone");
            }

            public void response(JSONObject result) {
                got.add(result.length());
            }
        });
        // Six callbacks: two texts, one post, two pictures and one JSON; the index checks assume
        // they arrive in the order the calls were made.
        waitFor(() -> got.size() == 6);
        assertEquals(0, got.get(5));
        assertEquals(Arrays.asList("你好 text", ""), got.subList(0, 2));
        assertEquals("张三", new JSONObject((String) got.get(2)).getJSONObject("data").getString("name"));
        assertEquals(Arrays.asList(true, false), got.subList(3, 5));
        assertArrayEquals(backend.files.get("/pics/a.png"), Files.readAllBytes(loc.toPath()));
    }

    @Test
    public void netUploadsPicturesAndFiles() throws Exception {
        File dir = act.getCacheDir();
        // Random pixels barely compress, so these PNGs stay large enough to test the size limits.
        Files.write(new File(dir, "a.png").toPath(), noise(200, 200));
        Files.write(new File(dir, "big.png").toPath(), noise(1000, 1000));
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because Android recycles the one passed to
                // handleMessage once it returns.
                replies.add(Message.obtain(msg));
            }
        };
        Map<String, Object> data = Collections.singletonMap("id", 7);
        // Two paths go in and 2 comes back; the reply succeeds, and the stored upload is a JPEG
        // (it starts 0xFF 0xD8) of at most 20000 bytes, though it keeps the .png name.
        assertEquals(2, NetBbg.postBbgPics("upload", data, new String[]{dir + "/a.png", dir + "/a.png"}, 20000, handler));
        waitFor(() -> replies.size() == 1);
        assertTrue(NetBbg.isSuc(replies.get(0)));
        byte[] jpeg = backend.files.get("/upload/a.png");
        assertTrue(jpeg.length <= 20000 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        backend.files.clear();
        List<String> pics = Arrays.asList(dir + "/big.png", dir + "/big.png", dir + "/a.png");
        // 8 << 20 is 8,388,608; with big.png twice plus a.png, the call returns 1 and the backend
        // holds only /upload/big.png.
        assertEquals(1, NetBbg.postBbgPics("upload", data, pics, 8 << 20, handler));
        waitFor(() -> replies.size() == 2);
        assertEquals(Collections.singleton("/upload/big.png"), backend.files.keySet());

        // A PDF would go through PdfRenderer, which Robolectric cannot run; any other file goes as it is.
        File file = new File(dir, "note.txt");
        byte[] bytes = "备注 note".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        // A content URI through the app's FileProvider authority, the form a picked document would
        // take.
        Uri uri = FileProvider.getUriForFile(act, "com.vellerix.market.FileProvider", file);
        NetBbg.postBbgFile(act, "upload", data, uri, handler);
        waitFor(() -> replies.size() == 3);
        assertTrue(NetBbg.isSuc(replies.get(2)));
        // The reply's obj is the parsed JSON answer, which echoes the posted id 7 under data.
        assertEquals(7, ((JSONObject) replies.get(2).obj).getJSONObject("data").getInt("id"));
        assertArrayEquals(bytes, backend.files.get("/upload/note.txt"));

        // A file URI to a missing file ends in a reply that isCode200 rejects.
        NetBbg.postBbgFile(act, "upload", data, Uri.fromFile(new File(dir, "none.txt")), handler);
        waitFor(() -> replies.size() == 4);
        assertFalse(NetBbg.isCode200(replies.get(3)));
        // The handler form of getBbgUi puts the HTTP status, here 404, in the reply's what.
        NetBbg.getBbgUi(new StringBuilder("no/such"), handler);
        waitFor(() -> replies.size() == 5);
        assertEquals(404, replies.get(4).what);
    }

    @Test
    public void netOpensPdfFromOss() throws Exception {
        // Just a PDF header and end marker; the content is never rendered.
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        backend.files.put("/docs/a.pdf", pdf);
        // The download reaches a viewer through a FileProvider content URI typed application/pdf,
        // and reading that URI gives back the stored bytes.
        NetBbg.openPdfPublic(act, new String[]{"docs"}, "a.pdf");
        Intent view = waitFor(() -> shadowOf(act).getNextStartedActivity());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.vellerix.market.FileProvider", view.getData().getAuthority());
        assertArrayEquals(pdf, act.getContentResolver().openInputStream(view.getData()).readAllBytes());

        backend.files.clear();
        NetBbg.openPdfPublic(act, new String[]{"docs"}, "a.pdf");
        // With the store emptied, the second call opens the same URI, so the local copy is reused.
        assertEquals(view.getData(), shadowOf(act).getNextStartedActivity().getData());

        // A download cut short leaves no file behind, so the next call downloads it again.
        backend.cuts.put("/docs/b.pdf", 200);
        NetBbg.openPdfPublic(act, new String[]{"docs"}, "b.pdf");
        // The cut download gives nothing to poll for, so the test reads NetBbg's private static
        // OkHttp client by reflection and waits until its dispatcher runs no calls.
        Field client = NetBbg.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> calls.runningCallsCount() == 0);
        backend.files.put("/docs/b.pdf", pdf);
        NetBbg.openPdfPublic(act, new String[]{"docs"}, "b.pdf");
        Intent again = waitFor(() -> shadowOf(act).getNextStartedActivity());
        assertArrayEquals(pdf, act.getContentResolver().openInputStream(again.getData()).readAllBytes());

        // checkActivities(true) makes Robolectric's startActivity fail when no activity handles
        // the intent, as on a device with no PDF viewer; openPdfPublic then shows a toast.
        shadowOf(act.getApplication()).checkActivities(true);
        backend.files.put("/docs/c.pdf", pdf);
        NetBbg.openPdfPublic(act, new String[]{"docs"}, "c.pdf");
        waitFor(() -> "请安装PDF阅读器".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    public static class TabAct extends BaseActTab {
        /**
         * Kept so tests can compare the pager's children with the exact page views.
         */
        View[] pages;
        boolean adapterReadyInInitData;

        protected void initData() {
            // Records whether the pager already had its adapter when initData ran.
            adapterReadyInInitData = getViewPager().getAdapter() != null;
        }

        /**
         * The order here is the order of the labels in the tab bar.
         */
        protected String[] getArrayTabs() {
            return new String[]{"待处理", "已完成"};
        }

        protected View[] initViewList() {
            pages = new View[]{new TextView(this), new TextView(this)};
            return pages;
        }

        protected String getTitleText() {
            return "标签";
        }
    }

    public static class LvAct extends BaseActLv {
        /**
         * wtb and lv are the base screen's title bar and list.
         */
        protected void init() {
            wtb.setText("列表");
            lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        }
    }

    /**
     * Reads a TextView's text by id from an activity, a dialog or a view; anything else is cast to
     * View.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
                : parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Picks the day in the latest date picker and confirms. */
    private static void pick(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button then fires the date listener; waiting until the dialog no longer
        // shows ensures the dismissal ran before the caller reads the field.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    private static void swipe(View v, float from, float to) {
        // Down at x=from and up at x=to on the same y, 10 ms apart with no move events, so the
        // view sees only the two end points.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static int width(ImageViewBbg iv) {
        // Returns -1 until a bitmap drawable is set, so polls keep waiting while a picture loads.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static int[] bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the header and allocates no pixels; outWidth and outHeight are -1 if the file
        // cannot be decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    private static byte[] png(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single solid colour, so the PNG is small.
        bm.eraseColor(0xFFCC3300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] noise(int w, int h) {
        int[] px = new int[w * h];
        // The fixed seed gives the same pixels on every run, so file sizes and upload results
        // repeat.
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++) {
            // Alpha is forced opaque over 24 random colour bits.
            px[i] = 0xFF000000 | r.nextInt(0x1000000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
