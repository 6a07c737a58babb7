/* Stand-in for AdMob's AdRequest (an ad service): an ad request built by its Builder. It keeps the
 * test devices and the network extras bundles it was given, so a caller can read them back. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {

    /** Error code sent to onAdFailedToLoad when a request cannot be served as given. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final List<String> _testDevices;
    private final Map<Class<?>, Bundle> _networkExtras;

    private AdRequest(Builder builder) {
        _testDevices = Collections.unmodifiableList(new ArrayList<String>(builder._testDevices));
        _networkExtras = new HashMap<Class<?>, Bundle>();
        for (Map.Entry<Class<?>, Bundle> entry : builder._networkExtras.entrySet()) {
            _networkExtras.put(entry.getKey(), new Bundle(entry.getValue()));
        }
    }

    /** The extras bundle given for the adapter class, or null when none was given. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return _networkExtras.get(adapterClass);
    }

    public List<String> getTestDevices() {
        return _testDevices;
    }

    public static final class Builder {
        private final List<String> _testDevices = new ArrayList<String>();
        private final Map<Class<?>, Bundle> _networkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addTestDevice(String deviceId) {
            if (deviceId != null && !_testDevices.contains(deviceId)) _testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            _networkExtras.put(adapterClass, networkExtras != null ? networkExtras : new Bundle());
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
