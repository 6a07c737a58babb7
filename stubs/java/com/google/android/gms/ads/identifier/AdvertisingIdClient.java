/* Stand-in for Google Play services' AdvertisingIdClient (an advertising id service): one random
 * advertising id for the whole process, with ad tracking not limited. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static String _processId;

    private AdvertisingIdClient() {
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (_processId == null) _processId = UUID.randomUUID().toString();
        return new Info(_processId, false);
    }

    public static final class Info {
        private final String _id;
        private final boolean _limitAdTracking;

        public Info(String id, boolean limitAdTrackingEnabled) {
            _id = id;
            _limitAdTracking = limitAdTrackingEnabled;
        }

        public String getId() {
            return _id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return _limitAdTracking;
        }
    }
}
