/* Stand-in for Play Games' Multiplayer: keys of the extras that the Play Games screens' results
 * and auto-match criteria carry. */
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_INVITATION = "com.google.android.gms.games.INVITATION";
    String EXTRA_MIN_AUTOMATCH_PLAYERS = "com.google.android.gms.games.MIN_AUTOMATCH_PLAYERS";
    String EXTRA_MAX_AUTOMATCH_PLAYERS = "com.google.android.gms.games.MAX_AUTOMATCH_PLAYERS";
}
