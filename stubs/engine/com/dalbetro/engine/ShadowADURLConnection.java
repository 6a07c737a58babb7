/*
 * Stand-in for the native engine's side of ADURLConnection: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADURLConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ADURLConnection.class)
public class ShadowADURLConnection
{
    @Implementation
    protected void nativeConnectionDidStartLoading(long deputy)
    {
        Engine.record("nativeConnectionDidStartLoading", deputy);
    }

    @Implementation
    protected void nativeConnectionDidFinishLoading(long deputy, int responseCode, byte[] data, int length)
    {
        Engine.record("nativeConnectionDidFinishLoading", deputy, responseCode, data, length);
    }

    @Implementation
    protected void nativeConnectionDidFail(long deputy, int error)
    {
        Engine.record("nativeConnectionDidFail", deputy, error);
    }
}
