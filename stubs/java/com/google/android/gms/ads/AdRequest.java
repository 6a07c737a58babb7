/* Stand-in for AdMob's AdRequest (an ad service): an ad request built by its Builder. It keeps the
 * network extras bundles it was given, so a caller can read them back; test devices only matter
 * to the real service and are not kept. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    /** Error code sent to onAdFailedToLoad when a request cannot be served as given. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Map<Class<?>, Bundle> _networkExtras;

    private AdRequest(Builder builder) {
        _networkExtras = new HashMap<Class<?>, Bundle>(builder._networkExtras);
    }

    /** The extras bundle given for the adapter class, or null when none was given. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return _networkExtras.get(adapterClass);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> _networkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            _networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
