/*
 * Stand-in for dhroid's NetTask: what a DhNet call does with its answer, on the main thread.
 */
package net.duohuo.dhroid.net;

import android.content.Context;

public abstract class NetTask {
    final Context context;

    public NetTask(Context context) {
        this.context = context;
    }

    public abstract void doInUI(Response response, Integer transfer);

    /**
     * Hands the finished call over: what is DhNet.CODE_NO_NET (-800) when the server could not be
     * reached, and 0 when it answered, in which case the answer goes on to doInUI.
     */
    public void transfer(Response response, Integer what) {
        if (what.intValue() != DhNet.CODE_NO_NET) {
            doInUI(response, what);
        }
    }
}
