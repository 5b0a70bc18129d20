package com.selrelix.nanasapp;

import correct.org.apache.commons.io.IOUtils;

import java.net.URL;

/**
 * Downloads a URL on the thread that runs it and hands the bytes, or the failure, to its
 * callback on that same thread.
 */
public class BitmapTask implements Runnable {
    private final URL url;
    private final Callback callback;

    public interface Callback {
        void onFinish(byte[] bitmapdata);

        void onError(Throwable t);
    }

    public BitmapTask(URL url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] data;
        try {
            data = IOUtils.toByteArray(url);
        } catch (Throwable t) {
            callback.onError(t);
            return;
        }
        callback.onFinish(data);
    }
}
