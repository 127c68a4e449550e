/*
 * Boots the app as the system would and records each step. It resolves the launcher activity from
 * the package's launch intent and starts it through its lifecycle, then saves a screenshot and the
 * visible texts. If an alert dialog is showing, it accepts it, advances the main looper once and
 * records again. show paints the window and any dialog into one PNG, and collect walks the view
 * tree for the texts.
 */
package com.vellerix.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: boots the app under Robolectric the way the system does (the manifest's Application,
 * then its launcher activity) against the backend stand-in, writes screenshots to target/ and
 * prints the texts on screen. Kept out of the test run; run it with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so it is laid out before
        // the first screenshot.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show(activity, "target/start-1.png");

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a still-showing AlertDialog is accepted, through its positive button; other dialogs
        // are left alone.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // A supplier that is always true returns after one round: one 10 ms idle of the main
        // looper, enough for work posted by the click to run.
        waitFor(() -> true);
        show(activity, "target/start-2.png");
    }

    /** Draws the activity, with a showing dialog on top, to a PNG and prints the texts of both. */
    private static void show(Activity activity, String png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is the size of the laid-out window. Painting white first gives transparent
        // areas a white background in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centers the dialog over the window. For example, a 1080-wide window and a 900-wide
            // dialog give a shift of 90 px.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("  -- dialog --\n");
            collect(window, texts);
        }
        // try-with-resources closes the file even when writing fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + png + " (" + activity.getClass().getSimpleName() + ")\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Skipping any view that is not VISIBLE drops whole hidden or gone subtrees, matching what
        // is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText is listed by its hint in brackets, such as "[hint]", so empty
            // fields still appear.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            // Views with neither text nor hint add no line.
            if (text.length() > 0) {
                texts.append("  ").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
