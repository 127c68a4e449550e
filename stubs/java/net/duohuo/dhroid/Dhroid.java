/*
 * Stand-in for the dhroid library's entry point: init keeps the application, whose main thread
 * the net calls answer on.
 */
package net.duohuo.dhroid;

import android.app.Application;
import android.os.Handler;

public final class Dhroid {
    public static Handler uiHandler;

    public static void init(Application application) {
        uiHandler = new Handler(application.getMainLooper());
    }
}
