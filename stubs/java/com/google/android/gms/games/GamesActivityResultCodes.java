/* Stand-in for Play Games' GamesActivityResultCodes: result codes of the Play Games screens, whose
 * results the tests give. */
package com.google.android.gms.games;

public interface GamesActivityResultCodes {
    int RESULT_RECONNECT_REQUIRED = 10001;
}
