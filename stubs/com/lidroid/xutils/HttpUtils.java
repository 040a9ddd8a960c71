package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for xUtils 2's HttpUtils, written from this app's one call:
 * download(url, target, autoResume, autoRename, callBack), done with OkHttp 2 on its own thread.
 * With autoResume and a non-empty target it asks for the rest ("Range: bytes=N-") and appends on
 * 206; a 416 answer fails with "maybe the file has downloaded completely", as xUtils reports it.
 * autoRename is not used (the target name is kept). Callbacks run on the main thread: onStart,
 * onLoading(total, current, false) at most every 500 ms while current < total and once at the end
 * with current == total, then onSuccess with the file; or onFailure(error, message).
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns nothing here; xUtils 2's download returns an HttpHandler that can cancel the
     * transfer.
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        // Each call starts its own thread here; xUtils 2 runs downloads on its shared thread pool.
        new Thread(() -> {
            File file = new File(target);
            try {
                long have = autoResume && file.exists() ? file.length() : 0;
                Request.Builder request = new Request.Builder().url(url);
                if (have > 0) {
                    request.header("Range", "bytes=" + have + "-");
                }
                Response response = client.newCall(request.build()).execute();
                if (response.code() == 416) {
                    response.body().close();
                    fail(main, callBack, "maybe the file has downloaded completely", null);
                    return;
                } else if (!response.isSuccessful()) {
                    response.body().close();
                    fail(main, callBack, response.code() + " " + response.message(), null);
                    return;
                }
                boolean append = response.code() == 206;
                long current = append ? have : 0;
                long length = response.body().contentLength();
                long total = length < 0 ? -1 : current + length;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long last = System.currentTimeMillis();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        // Progress is throttled at a fixed 500 ms here; xUtils 2 uses the
                        // callback's own rate (getRate, 1000 ms unless set).
                        if (current != total && System.currentTimeMillis() - last >= 500) {
                            last = System.currentTimeMillis();
                            final long now = current;
                            final long all = total;
                            main.post(() -> callBack.onLoading(all, now, false));
                        }
                    }
                }
                final long done = current;
                final long all = total < 0 ? current : total;
                main.post(() -> {
                    callBack.onLoading(all, done, false);
                    callBack.onSuccess(new ResponseInfo<>(file));
                });
            } catch (Exception e) {
                fail(main, callBack, e.getMessage() == null ? e.toString() : e.getMessage(), e);
            }
        }).start();
    }

    private static void fail(Handler main, final RequestCallBack<File> callBack, final String msg, Exception cause) {
        main.post(() -> callBack.onFailure(new HttpException(msg, cause), msg));
    }
}
