/*
 * Stand-in for dhroid's DhNet: one HTTP call on a worker thread, GET with the params as its query
 * or POST with them as a form; the answer reaches the task on the main thread.
 */
package net.duohuo.dhroid.net;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.duohuo.dhroid.Dhroid;

public class DhNet {
    /** What a task is handed when the server can't be reached. */
    public static final int CODE_NO_NET = -800;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, Object> params;

    public DhNet(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }

    public void doGet(NetTask task) {
        execute(false, null, task);
    }

    public void doGet(boolean showDialog, NetTask task) {
        execute(false, showDialog ? "" : null, task);
    }

    public void doPost(NetTask task) {
        execute(true, null, task);
    }

    public void doPostInDialog(String message, NetTask task) {
        execute(true, message, task);
    }

    private void execute(final boolean isPost, String dialogMessage, final NetTask task) {
        final ProgressDialog dialog = dialogMessage == null ? null
                : ProgressDialog.show(task.context, null, dialogMessage);
        final String form = encode(params);
        final Handler ui = Dhroid.uiHandler;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String text = null;
                int what = CODE_NO_NET;
                try {
                    text = request(isPost, form);
                    what = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Response response = new Response(text);
                final int whatF = what;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        task.transfer(response, whatF);
                    }
                });
            }
        });
    }

    private String request(boolean isPost, String form) throws IOException {
        String target = isPost || form.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + form;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (isPost) {
                byte[] body = form.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
