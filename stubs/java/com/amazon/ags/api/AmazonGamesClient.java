/* Stand-in for the Amazon games client (a withdrawn game service): initialize answers
 * onServiceReady with a new client through the main looper after it returns, as the service does;
 * release() drops that client. The features asked for are not checked. */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class AmazonGamesClient {

    private static AmazonGamesClient _client;

    private AmazonGamesClient() {
    }

    public static synchronized void initialize(Activity activity, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        final AmazonGamesClient client = _client = new AmazonGamesClient();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady(client);
            }
        });
    }

    /** True from initialize until the client it handed out is released (for tests). */
    public static synchronized boolean isInitialized() {
        return _client != null;
    }

    public void release() {
        synchronized (AmazonGamesClient.class) {
            if (_client == this) {
                _client = null;
            }
        }
    }
}
