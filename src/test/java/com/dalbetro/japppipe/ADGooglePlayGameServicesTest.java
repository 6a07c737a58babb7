/*
 * Robolectric tests of ADGooglePlayGameServices against the Play Games classes on the test
 * classpath. They cover sign-in, photos, leaderboards, achievements, real-time matches and
 * invitations, with several instances acting as players on one device. Before each test the shared
 * game state is reset, a new activity is set up and Engine's call log is emptied. Each instance is
 * made after the activity with its own deputy, and that deputy comes back as the first argument of
 * every native callback. Screen results reach an instance either directly or through the
 * activity's onActivityResult, which the tests show going to the instance created last.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;

import com.dalbetro.engine.Engine;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ADGooglePlayGameServicesTest
{
    private static final int OK = Activity.RESULT_OK, CANCELED = Activity.RESULT_CANCELED;
    private ADMainActivity act;

    @Before
    public void setUp()
    {
        Games.resetServer();
        act = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        Engine.clear();
    }

    /** Created after the activity, as the engine does; registers itself with the activity. */
    private static ADGooglePlayGameServices gpgs(long deputy)
    {
        ADGooglePlayGameServices g = new ADGooglePlayGameServices();
        g.setGameServicesDeputy(deputy);
        return g;
    }

    /** The sign-in screen's result for the account, given to g itself. */
    private static ADGooglePlayGameServices signIn(ADGooglePlayGameServices g, String account)
    {
        // The result is given to g directly, so signing in does not depend on which instance the
        // activity routes results to. The sign-in screen uses request code 9001, as assertStarted
        // checks below.
        g.onActivityResult(9001, OK, GoogleSignIn.getSignInResultIntent(account));
        return g;
    }

    private void assertStarted(String action, int requestCode)
    {
        // Takes the next started-for-result activity not yet checked, so each assertStarted
        // consumes one screen start, in order.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
    }

    /** Runs what the main looper holds: Play Games' onLeftRoom comes from there. */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's calls of that name (all of them for null), each as "name(args);". */
    private static String log(String name)
    {
        // Each call is followed by a semicolon, so an empty string means no calls at all.
        StringBuilder sb = new StringBuilder();
        for (Engine.Call call : Engine.calls()) {
            if (name == null || call.name.equals(name)) {
                sb.append(call).append(';');
            }
        }
        return sb.toString();
    }

    @Test
    public void signsInSilentlyOrThroughTheScreenAndLogsOut()
    {
        ADGooglePlayGameServices g = gpgs(1);
        // onStart with false makes no sign-in attempt. The log therefore shows the failed silent
        // start, the failed cancelled screen, and then the login.
        g.onStart(false);
        g.onStart(true);                // no account has signed in yet
        g.login();
        assertStarted(GoogleSignInClient.ACTION_SIGN_IN, 9001);
        act.onActivityResult(9001, CANCELED, null);
        act.onActivityResult(9001, OK, GoogleSignIn.getSignInResultIntent("alice"));
        assertEquals("nativePlayerLoginDidFail(1, 0);nativePlayerLoginDidFail(1, 0);nativePlayerDidLogin(1);", log(null));
        // The player id is the account name with a player_ prefix, and the name is the account
        // itself.
        assertEquals("player_alice", g.playerId());
        assertEquals("alice", g.playerName());
        // A second instance finds the account already signed in and connects without a screen.
        ADGooglePlayGameServices later = gpgs(2);
        later.onStart(true);            // the account has signed in: silently
        assertEquals("player_alice", later.playerId());
        Engine.clear();
        g.logout();                     // reported as a login failure, as every disconnect
        g.logout();                     // no longer logged in: nothing to do
        later.onStart(true);            // signed out: silent sign-in fails
        assertEquals("nativePlayerLoginDidFail(1, 0);nativePlayerLoginDidFail(2, 0);", log(null));
        assertNull(g.playerId());
    }

    @Test
    public void reconnectRequiredByAPlayGamesScreenDisconnects()
    {
        ADGooglePlayGameServices g = signIn(gpgs(1), "alice");
        g.showAchievements();
        Engine.clear();
        // 9005 is the request code of the achievements screen. A reconnect-required result first
        // reports that screen dismissed and then disconnects, which is reported as a login
        // failure.
        act.onActivityResult(9005, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals("nativeAchievementsDidDismiss(1);nativePlayerLoginDidFail(1, 0);", log(null));
        assertFalse(g.playerLoggedIn());
    }

    /** A square PNG of that size, as a file URI. */
    private Uri png(int size) throws IOException
    {
        File file = new File(act.getCacheDir(), size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not affect the file.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void photosOfThePlayerAndTheOpponentReachTheEngine() throws IOException
    {
        ADGooglePlayGameServices a = signIn(gpgs(1), "alice"), b = gpgs(2);
        // The activity passes this result to b, the instance created last, signing it in with a
        // 48-pixel normal photo and a 12-pixel small one.
        act.onActivityResult(9001, OK, GoogleSignIn.getSignInResultIntent("bob", png(48), png(12)));
        Engine.clear();
        b.loadOpponentSmallPhoto();     // no match: no opponent
        a.loadPlayerNormalPhoto();      // alice has no photos
        // Both instances host, which pairs them in one match, so each now has an opponent.
        a.hostMatch();
        b.hostMatch();
        a.loadOpponentNormalPhoto();
        b.loadPlayerSmallPhoto();
        StringBuilder photos = new StringBuilder();
        for (Engine.Call call : Engine.calls()) {
            // Only callbacks whose names end in Photo are kept, as name, deputy and bitmap width.
            // The loads that had no opponent or no photo add nothing to this string.
            if (call.name.endsWith("Photo")) {
                photos.append(call.name).append(call.args[0]).append(' ').append(((Bitmap) call.args[1]).getWidth()).append(';');
            }
        }
        assertEquals("nativeGPGSDidLoadOpponentNormalPhoto1 48;nativeGPGSDidLoadPlayerSmallPhoto2 12;", photos.toString());
    }

    @Test
    public void leaderboardScreensScoresAndPlacementReachTheEngine()
    {
        ADGooglePlayGameServices a = signIn(gpgs(1), "alice");
        a.showLeaderboards();
        // The list of leaderboards and a single leaderboard are both opened with request code
        // 9004.
        assertStarted(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, 9004);
        a.showLeaderboard("lb", 1);
        assertStarted(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, 9004);
        act.onActivityResult(9004, CANCELED, null);
        a.sendScore("lb", 50);
        a.sendScore("lb", 30);          // the best score is reported
        assertEquals("nativePlayerDidLogin(1);nativeLeaderboardDidDismiss(1);"
                + "nativeScoreDidUpdate(1, lb, 50, -1);nativeScoreDidUpdate(1, lb, 50, -1);", log(null));
        signIn(gpgs(2), "bob").sendScore("lb", 90);
        Engine.clear();
        // The placement load is delayed: nothing reaches the engine after 499 ms of main-looper
        // time, and the update with placement arrives at 500 ms.
        a.sendScoreAndLoadPlacement("lb", 70, 2);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(499));
        assertEquals("", log(null));
        main.idleFor(Duration.ofMillis(1));
        a.loadPlayerScore("lb", 2);
        // An unknown leaderboard answers with a zero score rather than a failure.
        a.loadPlayerScore("none", 2);   // no score there
        assertEquals("nativeScoreDidUpdate(1, lb, 70, 2);nativePlayerScoreDidLoad(1, lb, 70, 2);"
                + "nativePlayerScoreDidLoad(1, none, 0, 0);", log(null));
    }

    @Test
    public void leaderboardDataComesInRankOrderByPages()
    {
        ADGooglePlayGameServices a = signIn(gpgs(1), "alice");
        a.sendScore("lb", 70);
        signIn(gpgs(2), "bob").sendScore("lb", 90);
        Engine.clear();
        // Entries come in rank order, with the higher score first. The last argument is true only
        // on the final entry of each page: both entries for the size-100 page, the single entry
        // for the size-1 page, and the entry on the page after it.
        a.loadLeaderboardData("lb", 2, 1, 100);     // more than a page holds: a full page
        a.loadLeaderboardData("lb", 2, 1, 1);
        a.loadLeaderboardData("lb", 2, 2, 30);      // the next page, also at most a full page
        String bob = "nativeGPGSDidLoadLeaderboardData(1, lb, 1, 90, bob, player_bob, ";
        String alice = "nativeGPGSDidLoadLeaderboardData(1, lb, 2, 70, alice, player_alice, true);";
        assertEquals(bob + "false);" + alice + bob + "true);" + alice, log(null));
        Engine.clear();
        // A page size of 0 fails. Asking for the next page of a leaderboard not loaded before
        // sends nothing, so only one failure appears.
        a.loadLeaderboardData("lb", 2, 1, 0);       // a page of no scores fails
        a.loadLeaderboardData("other", 2, 2, 1);    // not loaded before: no next page
        assertEquals("nativeGPGSDidFailToLoadLeaderboardData(1);", log(null));
    }

    @Test
    public void achievementsUnlockRevealLoadAndShow()
    {
        // The second achievement is registered with true as its last argument and is the one
        // revealed below.
        AchievementsClient.registerAchievement("first", "First", "Play once", false);
        AchievementsClient.registerAchievement("secret", "Secret", "Find it", true);
        ADGooglePlayGameServices g = gpgs(1);
        g.unlockAchievement("first");   // no client before sign-in: NETWORK
        signIn(g, "alice");
        g.unlockAchievement("first");
        // An unknown achievement id also fails, with a different final argument from the failure
        // before sign-in.
        g.unlockAchievement("nope");
        g.revealAchievement("secret");
        // Loaded data lists each achievement's id, name and description, and its last value is
        // true only for the one unlocked above.
        g.loadAchievementsData();
        g.showAchievements();
        assertStarted(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, 9005);
        act.onActivityResult(9005, CANCELED, null);
        assertEquals("nativeAchievementUnlockDidFail(1, first, 1);nativePlayerDidLogin(1);"
                + "nativeAchievementDidUnlock(1, first);nativeAchievementUnlockDidFail(1, nope, 0);"
                + "nativeGPGSDidLoadAchievementData(1, first, First, Play once, true);"
                + "nativeGPGSDidLoadAchievementData(1, secret, Secret, Find it, false);"
                + "nativeAchievementsDidDismiss(1);", log(null));
        // The reveal is checked on the game server's own record, reading the second loaded
        // achievement.
        Achievement secret = Games.getAchievementsClient(act, GoogleSignIn.getLastSignedInAccount(act))
                .load(true).getResult().get().get(1);
        assertEquals(Achievement.STATE_REVEALED, secret.getState());
    }

    @Test
    public void twoPlayersHostOneMatchExchangeDataAndLeave()
    {
        ADGooglePlayGameServices a = signIn(gpgs(1), "alice"), b = signIn(gpgs(2), "bob");
        Engine.clear();
        // Each host opens the waiting room with request code 9006, and the second host completes
        // the match. Only b's waiting-room result is delivered, since the activity routes it to
        // the instance created last.
        a.hostMatch();
        assertStarted(RealTimeMultiplayerClient.ACTION_WAITING_ROOM, 9006);
        b.hostMatch();
        assertStarted(RealTimeMultiplayerClient.ACTION_WAITING_ROOM, 9006);
        act.onActivityResult(9006, OK, null);       // b's waiting room closes as the match starts
        // The data reaches b as its bytes, so "hi" shows as 104 and 105. Once the looper runs a's
        // leave, b is told its opponent disconnected. b's onStop then reports the match failed,
        // while a, having left, reports nothing.
        a.sendDataToAllPlayers("hi".getBytes());
        a.disconnectMatch();
        idle();
        a.onStop();                     // left: no room
        b.onStop();                     // still in the room
        b.sendDataToAllPlayers("x".getBytes());     // nobody to receive it
        assertEquals("nativeGPGSWaitingRoomWillShow(1);nativeGPGSWaitingRoomWillShow(2);"
                + "nativeGPGSDidFindMatch(1);nativeGPGSMatchDidStart(1, false);"
                + "nativeGPGSDidFindMatch(2);nativeGPGSMatchDidStart(2, true);nativeGPGSWaitingRoomDidDismiss(2);"
                + "nativeGPGSDidReceiveDataFromOpponent(2, [104, 105]);nativeGPGSOpponentDidDisconnect(2);"
                + "nativeGPGSMatchDidFail(2);nativeGPGSSendDataDidFail(2);", log(null));
    }

    @Test
    public void hostMatchInARoomLeavesItAndHostsAgain()
    {
        // b is made first so that the activity routes the waiting-room result to a, the instance
        // created last.
        ADGooglePlayGameServices b = signIn(gpgs(2), "bob"), a = signIn(gpgs(1), "alice");
        a.hostMatch();
        Engine.clear();
        // Closing the room before a match reports the dismissal, and once the looper delivers the
        // leave, a find-match failure. a.onStop then has no room to report. The first hostMatch
        // opens a room, and the second reports a failure on leaving it and opens a new room.
        act.onActivityResult(9006, CANCELED, null); // waiting room closed before the match: leaves
        idle();
        a.onStop();
        a.hostMatch();
        a.hostMatch();                  // leaves that room, and hosts again on onLeftRoom
        idle();
        assertEquals("nativeGPGSWaitingRoomDidDismiss(1);nativeGPGSDidFailDuringFindMatch(1);"
                + "nativeGPGSWaitingRoomWillShow(1);nativeGPGSDidFailDuringFindMatch(1);"
                + "nativeGPGSWaitingRoomWillShow(1);", log(null));
        // b hosting now joins a's open room, and the match starts for both.
        b.hostMatch();
        assertEquals("nativeGPGSMatchDidStart(1, false);nativeGPGSMatchDidStart(2, true);",
                log("nativeGPGSMatchDidStart"));
    }

    @Test
    public void invitationReachesTheInviteeWhoForgetsOrAcceptsIt()
    {
        ADGooglePlayGameServices b = signIn(gpgs(2), "bob"), a = signIn(gpgs(1), "alice");
        // The opponent picker's result, naming b as the one player to invite.
        Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
                new ArrayList<>(Arrays.asList(b.playerId())));
        Engine.clear();
        a.invitePlayers();
        assertStarted(RealTimeMultiplayerClient.ACTION_SELECT_OPPONENTS, 9007);
        // The cancelled picker reports a find-match failure. The picked result opens a's waiting
        // room, and b receives the invitation with the inviter's name.
        act.onActivityResult(9007, CANCELED, null);
        act.onActivityResult(9007, OK, picked);
        // Dismissing with null forgets the invitation, so the accept that follows finds nothing.
        b.dismissInvitation(null);
        b.acceptInvitation();           // forgotten: nothing
        a.invitePlayers();              // in a room: leaves it (withdrawing the invitation), invites again
        idle();
        assertStarted(RealTimeMultiplayerClient.ACTION_SELECT_OPPONENTS, 9007);
        act.onActivityResult(9007, OK, picked);
        // Declining also drops the invitation, so accepting does nothing and none is held
        // afterwards.
        b.declineInvitation();
        b.acceptInvitation();
        assertFalse(b.invitationReceived());
        // The invitations screen uses request code 9008. Returning the pending invitation from it
        // accepts at once: b's waiting room opens, the match starts for both, and the acceptance
        // is reported.
        b.seeInvitations();
        assertStarted(InvitationsClient.ACTION_SHOW_INVITATIONS, 9008);
        b.onActivityResult(9008, OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION,
                InvitationsClient.getPendingInvitations(b.playerId()).get(0)));
        assertTrue(b.invitationReceived());
        String invited = "nativeGPGSWaitingRoomWillShow(1);nativeGPGSDidReceiveInvitation(2, alice);";
        assertEquals("nativeGPGSDidFailDuringFindMatch(1);" + invited + "nativeGPGSDidFailDuringFindMatch(1);"
                + invited + "nativeGPGSWaitingRoomWillShow(2);nativeGPGSDidFindMatch(1);"
                + "nativeGPGSMatchDidStart(1, false);nativeGPGSDidFindMatch(2);nativeGPGSMatchDidStart(2, true);"
                + "nativeGPGSDidAcceptInvitation(2);", log(null));
    }

    @Test
    public void anInvitationThatStartedTheGameIsAcceptedAtSignIn()
    {
        ADGooglePlayGameServices b = signIn(gpgs(2), "bob"), a = signIn(gpgs(1), "alice");
        a.invitePlayers();
        act.onActivityResult(9007, OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
                new ArrayList<>(Arrays.asList(b.playerId()))));
        // The pending invitation is marked as the one the game was started from. An instance made
        // afterwards accepts it right after signing in through the activity.
        GamesClient.startFromInvitation(InvitationsClient.getPendingInvitations(b.playerId()).get(0));
        gpgs(3);                        // the game, started again from the invitation's notification
        Engine.clear();
        act.onActivityResult(9001, OK, GoogleSignIn.getSignInResultIntent("bob"));
        assertEquals("nativePlayerDidLogin(3);nativeGPGSWaitingRoomWillShow(3);nativeGPGSDidFindMatch(1);"
                + "nativeGPGSMatchDidStart(1, false);nativeGPGSDidFindMatch(3);nativeGPGSMatchDidStart(3, true);"
                + "nativeGPGSDidAcceptInvitation(3);", log(null));
    }

    @Test
    public void pauseResumeAndPopupsReachTheEngineAndPlayGames()
    {
        ADGooglePlayGameServices g = gpgs(1);
        g.setPopupBottom();             // no games client yet: nothing
        g.onPause();
        // onResume reports a resume either way. With true it first retries silent sign-in, which
        // fails while no account is signed in.
        g.onResume(false);
        g.onResume(true);               // retries silent sign-in, without an account
        assertEquals("nativeGPGSDidPause(1);nativeGPGSDidResume(1);nativePlayerLoginDidFail(1, 0);"
                + "nativeGPGSDidResume(1);", log(null));
        // Popups stay at the top centre until a signed-in instance moves them.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, GamesClient.getPopupGravity());
        signIn(g, "alice");
        g.setPopupBottom();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, GamesClient.getPopupGravity());
        Engine.clear();
        // Once the account has signed in, resume with true logs in silently before reporting the
        // resume.
        g.onResume(true);
        assertEquals("nativePlayerDidLogin(1);nativeGPGSDidResume(1);", log(null));
    }
}
