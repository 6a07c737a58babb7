/* Stand-in for Google Play services' AdvertisingIdClient (an advertising id service): one random
 * advertising id for the whole process. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static String _processId;

    private AdvertisingIdClient() {
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (_processId == null) _processId = UUID.randomUUID().toString();
        return new Info(_processId);
    }

    public static final class Info {
        private final String _id;

        Info(String id) {
            _id = id;
        }

        public String getId() {
            return _id;
        }
    }
}
