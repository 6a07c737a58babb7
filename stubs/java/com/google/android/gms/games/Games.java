/* Stand-in for Play Games' Games (a game's server, in memory for the process): hands out the
 * clients for a signed-in account. Each client acts as that account's player, so two accounts in
 * one process are two players. It remembers every player it has seen, so they can be invited.
 * resetServer() is for tests: it forgets everything (sign-in, players, scores, achievements,
 * rooms, invitations, pop-up gravity). */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.PLAYER_IDS";

    /** player id -> player, for every account a client was made for. */
    private static final Map<String, Player> _players = new HashMap<>();

    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        playerOf(account);
        return new GamesClient();
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(playerOf(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(playerOf(account));
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(playerOf(account));
    }

    public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account) {
        return new InvitationsClient(playerOf(account));
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity, GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(playerOf(account));
    }

    /** For tests: forgets everything the stand-in server holds and signs the account out. */
    public static void resetServer() {
        GoogleSignIn.getClient(null, null).signOut();
        _players.clear();
        GamesClient.reset();
        LeaderboardsClient.reset();
        AchievementsClient.reset();
        InvitationsClient.reset();
        RealTimeMultiplayerClient.reset();
    }

    private static Player playerOf(GoogleSignInAccount account) {
        Player player = new Player(account.getId(), account.getDisplayName(), account.getHiResImageUri(),
                account.getIconImageUri());
        _players.put(player.getPlayerId(), player);
        return player;
    }

    /** The player with this id, or null if no client was ever made for it. */
    static Player knownPlayer(String playerId) {
        return _players.get(playerId);
    }
}
