/*
 * Connects a game's native code to Google Play Games Services for sign-in, leaderboards,
 * achievements, player photos, invitations and two-player real-time rooms. Public methods start
 * asynchronous Play Games tasks, and the task listeners, activity results and room callbacks
 * report outcomes back through the native methods declared at the end, each given the handle
 * stored in _googlePlayGSDeputy. The per-service clients are created together in onConnected and
 * nulled together in onDisconnected, and most public methods do nothing while their client is
 * null. Room and invitation state lives in shared fields that the room callbacks, onActivityResult
 * and the match methods read and reset. The handle must be set before the other calls, and the
 * activity must forward its results to onActivityResult, because screens opened here finish there.
 */
package com.dalbetro.japppipe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class ADGooglePlayGameServices implements OnRealTimeMessageReceivedListener
{
    /**
     * Request codes for startActivityForResult; onActivityResult branches on these values, so each
     * must stay distinct from the others.
     */
    public static final int AD_GPGS_RC_SIGN_IN = 9001;         //login
    public static final int AD_GPGS_RC_RESOLVE = 9002;
    public static final int AD_GPGS_RC_UNUSED = 9003;
    public static final int AD_GPGS_RC_SHOW_LEADERBOARD = 9004;
    public static final int AD_GPGS_RC_SHOW_ACHIEVEMENTS = 9005;
    public static final int AD_GPGS_RC_WAITING_ROOM = 9006;
    public static final int AD_GPGS_RC_SELECT_PLAYERS = 9007;
    public static final int AD_GPGS_RC_SEE_INVITATIONS = 9008;

    /**
     * Callers pass the ordinal of this enum as an int timeScope: Today is 0, Week is 1 and AllTime
     * is 2. The leaderboard methods map these to LeaderboardVariant time spans, so reordering the
     * constants changes what every existing caller's int means.
     */
    public enum ADGPGSTimeScope
    {
        APGameServicesTimeScope_Today,
        APGameServicesTimeScope_Week,
        APGameServicesTimeScope_AllTime
    };

    /**
     * The ordinal is what native code receives as an error reason. In this class only GENERIC and
     * NETWORK are sent, so reordering the constants changes the numbers the native side sees.
     */
    public enum ADGooglePlayGameServicesError
    {
        GENERIC,
        NETWORK,
        LOGIN_REQUIRED,
        INTERNAL,
        HANDLED
    }

    /**
     * A match request that arrives while a room is still alive is stored here as one of these
     * values, and onLeftRoom runs it once the old room has been left.
     */
    public enum ADGPGSOnLeftRoomAction
    {
        ADGPGSOnLeftRoom_NONE,
        ADGPGSOnLeftRoom_HOSTMATCH,
        ADGPGSOnLeftRoom_INVITE,
        ADGPGSOnLeftRoom_ACCEPTINVITATION,
        ADGPGSOnLeftRoom_SEEINVITATIONS
    }

    /**
     * Handle passed as the first argument to each native callback; 0 means no handle has been set
     * yet.
     */
    protected long _googlePlayGSDeputy = 0;         // native deputy object

    private GoogleSignInClient _googleSignInClient = null;
    private AchievementsClient _achievementsClient = null;
    private LeaderboardsClient _leaderboardsClient = null;
    private PlayersClient _playersClient = null;
    private RealTimeMultiplayerClient _multiplayerClient = null;
    private GamesClient _gamesClient;
    private InvitationsClient _invitationsClient = null;
    private String _playerId = null;
    private String _playerDisplayName = null;
    /**
     * A single instance is kept so that onDisconnected can unregister exactly the object
     * onConnected registered.
     */
    private ADInvitationCallback _invitationCallback = new ADInvitationCallback();
    /**
     * Non-null from onRoomCreated or onJoinedRoom until clearRoomData; hostMatch, invitePlayers,
     * acceptInvitation, onStop and the send path treat non-null as "a room is still alive".
     */
    private String _roomId = null;
    RoomConfig _roomConfig = null;
    /**
     * Pending request to repeat after leaving a room; onLeftRoom resets it to NONE before acting,
     * so each stored action runs at most once.
     */
    ADGPGSOnLeftRoomAction _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
    boolean _hostPlayer = false;
    boolean _matchStarted = false;
    /**
     * Passed to getWaitingRoomIntent as the waiting room's minimum participant count.
     */
    private final int MIN_ROOM_PLAYERS_FOR_UI = Integer.MAX_VALUE;
    boolean _invitationReceived = false;
    String _myParticipantId = null;
    /**
     * Filled from the room in onRoomConnected; determineHost, opponent photo loading and
     * sendDataToAllPlayers read it, and clearRoomData nulls it.
     */
    ArrayList<Participant> _participants = null;
    String _invitationId = null;
    /**
     * The score buffer and leaderboard id from the last successful page load. loadLeaderboardData
     * pages forward from this buffer only when it is asked for the same leaderboard id again.
     */
    LeaderboardScoreBuffer _loadedLdbDataBuffer = null;
    String _loadedLdbDataId = null;

    /**
     * A match starts only when the room holds exactly this many participants and all of them are
     * connected.
     */
    private int MIN_PLAYERS = 2;                // default matchup two players

    /**
     * Builds the sign-in client with the games default sign-in options;
     * ADMainActivity.getMainActivity() must already return the activity when this constructor
     * runs.
     */
    public ADGooglePlayGameServices() {
        _googleSignInClient = GoogleSignIn.getClient(ADMainActivity.getMainActivity(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    /**
     * True as soon as a last signed-in account exists, even before the player record has loaded.
     */
    private boolean playerSignedIn(){
        return GoogleSignIn.getLastSignedInAccount(ADMainActivity.getMainActivity()) != null;
    }

    /**
     * Stricter than playerSignedIn: _playerId is set only after loadPlayerData succeeds, so
     * between a successful sign-in and that load this returns false.
     */
    public boolean playerLoggedIn() {
        return playerSignedIn() && _playerId != null;
    }
    /**
     * A non-zero handle also registers this object with the main activity; 0 stores the value
     * without registering.
     */
    public void setGameServicesDeputy(long deputyBridge)
    {
        _googlePlayGSDeputy = deputyBridge;
        if(_googlePlayGSDeputy != 0){
            ADMainActivity.getMainActivity().setGooglePlayGameServices(this);
        }
    }

    /**
     * Tries a silent sign-in when loginEnabled is true. Success leads through onConnected and
     * loadPlayerData to nativePlayerDidLogin, and failure leads through onDisconnected to
     * nativePlayerLoginDidFail. With loginEnabled false no task starts and native code gets no
     * call.
     */
    public void onStart(boolean loginEnabled)
    {
        ADLog.i(this, "asapppipe", "onStart called with account enabled "+loginEnabled);
        // check if the user is already signed into Google Play games and try to
        // sign in without displaying dialogs
        if (loginEnabled && _googleSignInClient != null)
        {
            ADLog.i(this, "asapppipe", "onStart trying to signInSilently");
            // The listener is bound to the main activity, so the Tasks library runs it on the main
            // thread.
            _googleSignInClient.silentSignIn().addOnCompleteListener(ADMainActivity.getMainActivity(),
                    new OnCompleteListener<GoogleSignInAccount>()
            {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task)
                {
                    if( task.isSuccessful() ) {
                        ADLog.i(this, "asapppipe", "signInSilently(): success");
                        onConnected(task.getResult());
                    }
                    else{
                        ADLog.i(this, "asapppipe", "signInSilently(): failure"+task.getException().getLocalizedMessage());
                        onDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Creates every per-service client from the same account and registers the invitation callback
     * before loading the player. The player load has to run last because its success handler calls
     * checkForInvitation, which needs _gamesClient.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount)
    {
        ADLog.i(this, "asapppipe", "onConnected(): connected to Google APIs");
        _gamesClient = Games.getGamesClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _achievementsClient = Games.getAchievementsClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _leaderboardsClient = Games.getLeaderboardsClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _playersClient = Games.getPlayersClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _multiplayerClient = Games.getRealTimeMultiplayerClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _invitationsClient = Games.getInvitationsClient(ADMainActivity.getMainActivity(), googleSignInAccount);
        _invitationsClient.registerInvitationCallback(_invitationCallback);
        loadPlayerData();
    }

    /**
     * Resets all clients and the player's identity, so playerLoggedIn turns false and most public
     * methods become no-ops. It also reports a GENERIC login failure to native code. That happens
     * on every path that reaches here, including a sign-out that succeeded and a forced disconnect
     * after a screen failed to open.
     */
    private void onDisconnected()
    {
        _gamesClient = null;
        _achievementsClient = null;
        _leaderboardsClient = null;
        _playersClient = null;
        _multiplayerClient = null;
        if(_invitationsClient != null){
            _invitationsClient.unregisterInvitationCallback(_invitationCallback);
        }
        _invitationsClient = null;

        _playerId = null;
        _playerDisplayName = null;

        nativePlayerLoginDidFail(_googlePlayGSDeputy, ADGooglePlayGameServicesError.GENERIC.ordinal());
    }

    /**
     * On success it stores the player id and display name, tells native code the login finished,
     * and then checks whether an invitation launched the game. On failure it calls itself again
     * right away, with no delay and no limit. The retry stops only when a load succeeds or
     * onDisconnected nulls _playersClient.
     */
    private void loadPlayerData()
    {
        if (_playersClient != null)
        {
            _playersClient.getCurrentPlayer().addOnSuccessListener(
                    new OnSuccessListener<Player>()
                            {
                                @Override
                                public void onSuccess(Player player)
                                {
                                    _playerId = player.getPlayerId();
                                    _playerDisplayName = player.getDisplayName();
                                    nativePlayerDidLogin(_googlePlayGSDeputy);
                                    checkForInvitation();
                                }
                            }
                    ).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.i(this, "asapppipe", "failed to load player data, trying again");//TODO this seems to have problems which may lead to endless loop
                    loadPlayerData();
                }
            });
        }
    }

    /**
     * Reports a failed match when a room id is held, but it does not leave the room or clear the
     * room data.
     */
    public void onStop()
    {
        ADLog.i(this, "asapppipe", "onStop called");

        if(_roomId != null) {
            nativeGPGSMatchDidFail(_googlePlayGSDeputy);
        }
    }

    public void onPause(){
        ADLog.i(this, "asapppipe", "onPause called");
        nativeGPGSDidPause(_googlePlayGSDeputy);
    }

    /**
     * Reruns the silent sign-in and then notifies native code of the resume. The sign-in result
     * arrives later, so native code sees the resume before any login success or failure from this
     * call.
     */
    public void onResume(boolean loginEnabled){
        ADLog.i(this, "asapppipe", "onResume called");
        onStart(loginEnabled);
        nativeGPGSDidResume(_googlePlayGSDeputy);
    }

    /**
     * Central handler for the screens opened here. The waiting-room, player-picker and
     * invitation-inbox branches return early. The sign-in, achievements and leaderboard branches
     * continue to the reconnect check at the end.
     */
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent)
    {
        ADLog.i(this, "asapppipe", "onActivityResult reqCode = "+requestCode+" and respCode = "+
        responseCode+" for Intent "+intent);
        if (requestCode == AD_GPGS_RC_SIGN_IN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try
            {
                // getResult throws ApiException when sign-in failed or was cancelled, so both
                // cases go to onDisconnected and the native login-failure callback.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            }
            catch (ApiException apiException)
            {
                // The fallback text is used only for the log line when the exception carries no
                // message.
                String message = apiException.getMessage();
                if (message == null || message.isEmpty())
                {
                    message = "Generic sign in error";
                }
                ADLog.i(this, "asapppipe", "Sign in failed "+message);
                onDisconnected();
            }
        }
        else if(requestCode == AD_GPGS_RC_SHOW_ACHIEVEMENTS){
            nativeAchievementsDidDismiss(_googlePlayGSDeputy);
            // Resetting the code lets the request fall through to the final check. For example, if
            // the achievements screen closes with RESULT_RECONNECT_REQUIRED, the code reaches
            // disconnectClient and native code gets a login failure right after the dismiss
            // callback.
            requestCode = AD_GPGS_RC_UNUSED;        // fall to disconnectClient()
        }
        else if(requestCode == AD_GPGS_RC_SHOW_LEADERBOARD){
            nativeLeaderboardDidDismiss(_googlePlayGSDeputy);
            requestCode = AD_GPGS_RC_UNUSED;        // fall to disconnectClient()
        }
        else if(requestCode == AD_GPGS_RC_WAITING_ROOM){
            nativeGPGSWaitingRoomDidDismiss(_googlePlayGSDeputy);
            // Native code always hears the dismissal first. Any non-OK result while a room is
            // alive counts as the user backing out: the match search is reported as failed and the
            // room is left, and room state is cleared later when onLeftRoom fires.
            if (responseCode != Activity.RESULT_OK && _roomId != null) {
                // waiting room dismissed without starting the game, leave the room
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
                leaveRoom();
            }
            return;
        }
        else if( requestCode == AD_GPGS_RC_SELECT_PLAYERS )
        {
            if( responseCode != Activity.RESULT_OK ) {
                // user canceled
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
                return;
            }
            if(_multiplayerClient != null ) {
                // Get the invitee list.
                final ArrayList<String> invitees = intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

                // Get auto-match criteria.
                Bundle autoMatchCriteria = null;
                // Both auto-match counts default to 0 when the picker sets none. Criteria are
                // built only when the minimum is above 0. For example, if the user picks one
                // friend and no auto-match slots, the criteria stay null and the room invites just
                // that friend.
                int minAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
                if (minAutoMatchPlayers > 0) {
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                }
                RoomConfig.Builder rtmConfigBuilder = newRoomConfigBuilder(autoMatchCriteria);
                rtmConfigBuilder.addPlayersToInvite(invitees);
                // The built config is kept because leaveRoom needs it later. create reports back
                // through ADRoomUpdateCallback.onRoomCreated.
                _roomConfig = rtmConfigBuilder.build();
                _multiplayerClient.create(_roomConfig);
            }
            return;
        }
        else if( requestCode == AD_GPGS_RC_SEE_INVITATIONS )
        {
            if( responseCode != Activity.RESULT_OK ) {
                // user canceled
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
                return;
            }
            // If the result carries no invitation, _invitationId keeps its earlier value and
            // acceptInvitation acts on that, or does nothing if it is null.
            Invitation invitation  = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
            if (invitation != null) {
                _invitationId = invitation.getInvitationId();
            }
            acceptInvitation();
            return;
        }

        // Reached only by the sign-in, achievements and leaderboard paths and by unknown request
        // codes. Any of these that ends with RESULT_RECONNECT_REQUIRED drops all clients.
        if( requestCode != AD_GPGS_RC_RESOLVE ) {
            // that's it, GPGS requested to disconnect.
            if ( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ) {
                disconnectClient();
            }
        }
    }

    /**
     * Opens the interactive sign-in screen, and the outcome is handled in onActivityResult under
     * AD_GPGS_RC_SIGN_IN. When this is called before the handle is set, that later result is
     * reported against handle 0.
     */
    public void login()
    {
        if(_googleSignInClient != null) {
            ADMainActivity.getMainActivity().startActivityForResult(_googleSignInClient.getSignInIntent(), AD_GPGS_RC_SIGN_IN);
        }
    }

    /**
     * Signs out only when fully logged in. The completion handler runs onDisconnected whether or
     * not sign-out succeeded, so native code receives nativePlayerLoginDidFail in both cases.
     */
    public void logout()
    {
        if(playerLoggedIn() && _googleSignInClient != null){
            _googleSignInClient.signOut().addOnCompleteListener(ADMainActivity.getMainActivity(),
                    new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    boolean successful = task.isSuccessful();
                    ADLog.i(this, "asapppipe", "Sign out "+(successful? "successful" : "failed"));
                    onDisconnected();
                }
            });
        }
        else{
            ADLog.i(this, "asapppipe", "Asked to signout but not signed in, nothing to do");
        }
    }

    public boolean invitationReceived(){
        return _invitationReceived;
    }

    /**
     * Opens the all-leaderboards screen, and its dismissal comes back through onActivityResult. If
     * the intent cannot be obtained, every client is dropped through disconnectClient.
     */
    public void showLeaderboards()
    {
        if(_leaderboardsClient != null) {
            _leaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_SHOW_LEADERBOARD);
                    }

                }
            ).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.e(this, "asapppipe",  "showLeaderboards having exception "+e.getMessage());
                    disconnectClient();
                }
            });
        }
    }

    /**
     * Any timeScope value other than the Week or Today ordinals maps to all-time. For example, 1
     * gives the weekly span and 7 gives the all-time span.
     */
    public void showLeaderboard(final String leaderboardId, int timeScope)
    {
        if(_leaderboardsClient != null) {
            int lspan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Week.ordinal()){
                lspan = LeaderboardVariant.TIME_SPAN_WEEKLY;
            }
            else if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Today.ordinal()){
                lspan = LeaderboardVariant.TIME_SPAN_DAILY;
            }

            _leaderboardsClient.getLeaderboardIntent(leaderboardId, lspan).addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_SHOW_LEADERBOARD);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.e(this, "asapppipe", "showLeaderboard " + leaderboardId + " having exception " + e.getMessage());
                    disconnectClient();
                }
            });
        }
    }
    /**
     * Same flow as showLeaderboards; its dismissal reaches native code through
     * nativeAchievementsDidDismiss in onActivityResult.
     */
    public void showAchievements()
    {
        if(_achievementsClient != null) {
            _achievementsClient.getAchievementsIntent().addOnSuccessListener(
                    new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_SHOW_ACHIEVEMENTS);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.e(this, "asapppipe", "showAchievements failed with exception "+e.getMessage());
                    disconnectClient();
                }
            });
        }
    }

    /**
     * Null until loadPlayerData succeeds and again after onDisconnected.
     */
    public String playerId()
    {
        return _playerId;
    }

    public String playerName()
    {
        return _playerDisplayName;
    }

    /**
     * These four wrappers pick the (opponent, normal) flags for loadPhoto. The result arrives
     * later through the matching nativeGPGSDidLoad...Photo callback, if it arrives at all.
     */
    public void loadPlayerNormalPhoto()
    {
        loadPhoto(false, true);
    }

    public void loadPlayerSmallPhoto()
    {
        loadPhoto(false, false);
    }
    public void loadOpponentNormalPhoto()
    {
        loadPhoto(true, true);
    }
    public void loadOpponentSmallPhoto()
    {
        loadPhoto(true, false);
    }

    /**
     * The current player's photo, or with opponent the other participant's; normal is the hi-res
     * image, else the icon image. Nothing signed in, no opponent or no image: native gets no call.
     */
    private void loadPhoto(final boolean opponent, final boolean normal)
    {
        if (!opponent && _playersClient != null) {
            _playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player player) {
                    loadPhoto(normal ? player.getHiResImageUri() : player.getIconImageUri(), false, normal);
                }
            });
        }
        else if (opponent && _participants != null) {
            // Loads a photo for each participant whose id differs from _myParticipantId. In a
            // two-player room that means one photo. If _myParticipantId is still null, the
            // player's own photo is loaded too.
            for (Participant p : _participants) {
                if (!p.getParticipantId().equals(_myParticipantId)) {
                    loadPhoto(normal ? p.getHiResImageUri() : p.getIconImageUri(), true, normal);
                }
            }
        }
    }

    private void loadPhoto(Uri uri, final boolean opponent, final boolean normal)
    {
        // Players without a picture give a null URI here, and then no native callback follows.
        if (uri == null) {
            return;
        }
        // ImageManager loads the image asynchronously and hands the drawable to the listener; a
        // null drawable means the load failed and is dropped silently.
        ImageManager.create(ADMainActivity.getMainActivity()).loadImage(new ImageManager.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                if (drawable == null) {
                    return;
                }
                // The cast expects ImageManager to deliver a BitmapDrawable, and native code
                // receives its Bitmap.
                Bitmap photo = ((BitmapDrawable) drawable).getBitmap();
                // The two flags choose which of the four native photo callbacks gets the bitmap.
                if (opponent && normal) {
                    nativeGPGSDidLoadOpponentNormalPhoto(_googlePlayGSDeputy, photo);
                }
                else if (opponent) {
                    nativeGPGSDidLoadOpponentSmallPhoto(_googlePlayGSDeputy, photo);
                }
                else if (normal) {
                    nativeGPGSDidLoadPlayerNormalPhoto(_googlePlayGSDeputy, photo);
                }
                else {
                    nativeGPGSDidLoadPlayerSmallPhoto(_googlePlayGSDeputy, photo);
                }
            }
        }, uri);
    }

    /**
     * Loads the current player's public score for one time span and reports (rawScore, placement).
     * A score held by someone other than the logged-in player, or no score, is reported as 0 and
     * 0. One specific failure status is reported as score 0 with placement -1, and any other
     * failure goes to nativePlayerScoreDidFailToLoad.
     */
    public void loadPlayerScore(final String leaderboardId, int timeScope)
    {
        if(_leaderboardsClient != null) {
            ADLog.i(this, "asapppipe", "loadPlayerScore called with leaderboardId "+leaderboardId+
                    " timeScope "+timeScope);
            int lvariant = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Week.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_WEEKLY;
            }
            else if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Today.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_DAILY;
            }
            _leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, lvariant, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(
                    new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                    // got the score
                    LeaderboardScore lscore = leaderboardScoreAnnotatedData.get();
                    int rawScore = 0;
                    int placement = 0;
                    ADLog.i(this, "asapppipe", "_leaderboardsClient.loadCurrentPlayerLeaderboardScore onSuccess");
                   // If _playerId is null, equals(null) is false, so the result falls back to 0
                   // and 0. Score and rank are narrowed from long to int.
                   if(lscore != null && lscore.getScoreHolder().getPlayerId().equals(playerId())) {
                        rawScore = (int)lscore.getRawScore();
                        placement = (int)lscore.getRank();
                    }
                    nativePlayerScoreDidLoad(_googlePlayGSDeputy, leaderboardId, rawScore, placement);
                }
            }
            ).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if( e instanceof ApiException )
                    {
                        ApiException apiE = (ApiException)e;
                        // Only an ApiException with this status gets the score-with-placement -1
                        // path, and it returns before the generic failure callback.
                        if( apiE.getStatusCode() == 26504 )
                        {
                            // NETWORK_ERROR_NO_DATA is reported as no score for the player,
                            // not as an error
                            ADLog.i(this, "asapppipe",  "_leaderboardsClient.loadCurrentPlayerLeaderboardScore " +
                                    "with _playerScoreLeaderboardId "+leaderboardId+" receiving " +
                            "onFailure with status NETWORK_ERROR_NO_DATA");
                            nativePlayerScoreDidLoad(_googlePlayGSDeputy, leaderboardId, 0, -1);
                            // don't report score but clear
                            return;
                        }
                    }

                    ADLog.i(this, "asapppipe",  "_leaderboardsClient.loadCurrentPlayerLeaderboardScore " +
                            "with _playerScoreLeaderboardId "+leaderboardId+" receiving onFailure");
                    nativePlayerScoreDidFailToLoad(_googlePlayGSDeputy);
                }
            });
        }
    }

    /**
     * Checks whether the server already holds the score that was just submitted. Native code
     * always receives scoreReported, not the stored value. The placement is the server rank when
     * the stored score matches, -1 when it differs or the load fails, and 0 when no score belongs
     * to this player.
     */
    public void loadReportedPlayerScore(final String leaderboardId, int timeScope, final int scoreReported)
    {
        if(_leaderboardsClient != null) {
            ADLog.i(this, "asapppipe", "loadReportedPlayerScore called with leaderboardId "+leaderboardId+
                    " timeScope "+timeScope);
            int lvariant = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Week.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_WEEKLY;
            }
            else if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Today.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_DAILY;
            }
            _leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, lvariant, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(
                    new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                            // got the score
                            LeaderboardScore lscore = leaderboardScoreAnnotatedData.get();
                            ADLog.i(this, "asapppipe", "_leaderboardsClient.loadCurrentPlayerLeaderboardScore onSuccess");
                            // rawScore is assigned only inside the branch below, which is also the
                            // only place it is read.
                            int rawScore, placement = 0;
                            if (lscore != null && lscore.getScoreHolder().getPlayerId().equals(playerId())) {
                                rawScore = (int) lscore.getRawScore();
                                placement = (int) lscore.getRank();
                                ADLog.i(this, "asapppipe", "LoadReportedPlayerCenteredScoresCallback receiving rawScore " +
                                        rawScore + " and placement " + placement+" _scoreReported "+scoreReported);
                                // For example, if 120 was reported but the leaderboard still holds
                                // an earlier 150 for the span, native code gets score 120 with
                                // placement -1.
                                if(rawScore != scoreReported){
                                    // score is not what we reported, mark placement as not updated
                                    placement = -1;
                                }
                            }
                            ADLog.i(this, "asapppipe",  "LoadReportedPlayerCenteredScoresCallback notifying " +
                                    " score "+scoreReported+" and placement "+placement);
                            nativeScoreDidUpdate(_googlePlayGSDeputy, leaderboardId,
                                    scoreReported, placement);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.i(this, "asapppipe",  "LoadReportedPlayerCenteredScoresCallback " +
                            "with _playerScoreLeaderboardId "+leaderboardId+" receiving " +
                            "onFailure");
                    nativeScoreDidUpdate(_googlePlayGSDeputy, leaderboardId, scoreReported, -1);
                }
            });
        }
    }

    /**
     * Loads one page of public scores. start equal to 1 loads the top scores, and any other start
     * pages forward from the last loaded buffer when it belongs to the same leaderboard. Otherwise
     * nothing is requested and native code gets no callback. Apart from 1, the value of start does
     * not pick an offset, so each such call moves one page further.
     */
    public void loadLeaderboardData(String leaderboardId, int timeScope, int start,
                                    int length)
    {
        if(_leaderboardsClient != null) {
            ADLog.i(this, "asapppipe", "loadLeaderboardData called with leaderboardId " + leaderboardId +
                    " timeScope " + timeScope+" start "+start+" length "+length);
            int lvariant = LeaderboardVariant.TIME_SPAN_DAILY;
            if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Week.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_WEEKLY;
            }
            else if(timeScope == ADGPGSTimeScope.APGameServicesTimeScope_Today.ordinal()){
                lvariant = LeaderboardVariant.TIME_SPAN_DAILY;
            }
            else{
                // it's 'All Time'
                lvariant = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            }
            // Negative lengths become 1 and lengths above NUM_SCORES_MAX are capped. A length of 0
            // is passed through unchanged.
            int finalLength = length;
            if(length < 0 ){
                finalLength = 1;
            }else if( length > LeaderboardVariant.NUM_SCORES_MAX){
                finalLength = LeaderboardVariant.NUM_SCORES_MAX;
            }
            if(start == 1 ) {
                    _leaderboardsClient.loadTopScores(leaderboardId, lvariant,
                    LeaderboardVariant.COLLECTION_PUBLIC, finalLength)
                    .addOnSuccessListener(     new ADLoadLeaderboardDataOnSuccessListener())
                    .addOnFailureListener(new ADLoadLeaderboardDataOnFailureListener());
            }
            else if(_loadedLdbDataBuffer != null && _loadedLdbDataId != null &&
                    _loadedLdbDataId.equals(leaderboardId)){
                // Continues from the buffer saved by the last successful page. Both top and
                // next-page loads report through the same listener classes, which also replace the
                // saved buffer.
                _leaderboardsClient.loadMoreScores(_loadedLdbDataBuffer, finalLength,
                        LeaderboardVariant.PAGE_NEXT)
                        .addOnSuccessListener(  new ADLoadLeaderboardDataOnSuccessListener())
                        .addOnFailureListener(new ADLoadLeaderboardDataOnFailureListener());
            }
        }
    }

    /**
     * Submits immediately and reports the submission's all-time raw score with placement -1, which
     * tells native code the placement was not updated. Note that this reports the all-time result
     * even when the leaderboard's daily or weekly best changed.
     */
    public void sendScore(String leaderboardId, int score)
    {
        if(_leaderboardsClient != null) {
            _leaderboardsClient.submitScoreImmediate(leaderboardId, score).
                    addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                @Override
                public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                    // report the submitted score as the new score
                    nativeScoreDidUpdate(_googlePlayGSDeputy, scoreSubmissionData.getLeaderboardId(),
                            (int) scoreSubmissionData.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore,-1);       // report placement as 'error, it hasn't been updated')
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.i(this, "asapppipe",  "_leaderboardsClient.submitScoreImmediate receiving onFailure");
                    nativeScoreUpdateDidFail(_googlePlayGSDeputy, ADGooglePlayGameServicesError.GENERIC.ordinal());
                }
            });
        }
    }

    /**
     * After a successful submit, waits 500 ms on the main looper and then runs
     * loadReportedPlayerScore for the requested time scope. Both the score and the leaderboard id
     * come from the submission result. The placement reaches native code through
     * nativeScoreDidUpdate when that later load finishes.
     */
    public void sendScoreAndLoadPlacement(final String leaderboardId, int score, final int timeScope)
    {
        if(_leaderboardsClient != null) {
            _leaderboardsClient.submitScoreImmediate(leaderboardId, score).
                    addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                        @Override
                        public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                            final int scoreReported = (int) scoreSubmissionData.getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore;
                            final String ldbId = scoreSubmissionData.getLeaderboardId();
                            // load the placement of the reported score after a short delay
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    loadReportedPlayerScore(ldbId, timeScope, scoreReported);
                                }
                            }, 500);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    ADLog.i(this, "asapppipe",  "_leaderboardsClient.submitScoreImmediate receiving onFailure");
                    nativeScoreUpdateDidFail(_googlePlayGSDeputy, ADGooglePlayGameServicesError.GENERIC.ordinal());
                }
            });
        }
    }

    public void loadAchievementsData()
    {
        if(_achievementsClient != null) {
            // Passing true forces a fresh load, so the reported unlock states reflect the server.
            _achievementsClient.load(true).addOnSuccessListener(
                    new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {

                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
                    AchievementBuffer buf = achievementBufferAnnotatedData.get();
                    int bufSize = buf.getCount();
                    // Sends one native callback per achievement, in buffer order, with no end
                    // marker. An empty list produces no callback, and so does a zero handle.
                    for (int i = 0; i < bufSize; i++) {
                        Achievement ach = buf.get(i);
                        String id = ach.getAchievementId();
                        boolean unlocked = ach.getState() == Achievement.STATE_UNLOCKED;
                        boolean incremental = ach.getType() == Achievement.TYPE_INCREMENTAL;
                        if (incremental) {
                            ach.getCurrentSteps();
                        }
                        if(_googlePlayGSDeputy != 0 ) {
                            nativeGPGSDidLoadAchievementData(_googlePlayGSDeputy, id,
                                ach.getName(), ach.getDescription(), unlocked);
                        }
                    }

                    // Releases the achievement buffer once every entry has been read; entries from
                    // it must not be used after this.
                    buf.release();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed load is only logged, so native code gets no callback and must not
                    // wait for one.
                    ADLog.i(this, "asapppipe",  "Loading achievements failed with exception "+e.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Unlocks the achievement immediately and reports success or GENERIC failure for its id. With
     * no achievements client, meaning not connected, it reports a NETWORK failure right away,
     * without a request.
     */
    public void unlockAchievement(final String achievementId)
    {
        if(_achievementsClient != null) {
            _achievementsClient.unlockImmediate(achievementId).addOnSuccessListener(
                    new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    nativeAchievementDidUnlock(_googlePlayGSDeputy, achievementId);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    nativeAchievementUnlockDidFail(_googlePlayGSDeputy, achievementId, ADGooglePlayGameServicesError.GENERIC.ordinal());
                }
            });
        }
        else{
            nativeAchievementUnlockDidFail(_googlePlayGSDeputy, achievementId,
                    ADGooglePlayGameServicesError.NETWORK.ordinal());
        }
    }

    /**
     * Fire-and-forget: the task result is ignored and native code is never told the outcome.
     */
    public void revealAchievement(String achievementId)
    {
        if(_achievementsClient != null) {
            _achievementsClient.revealImmediate(achievementId);
        }
    }

    /**
     * Creates a two-player auto-match room, asking for one opponent at minimum and one at maximum.
     * When a room is still alive it records HOSTMATCH, leaves the room and reports this attempt as
     * failed. onLeftRoom then calls hostMatch again, and that second attempt finds no room and
     * creates one. Without a multiplayer client nothing happens at all.
     */
    public void hostMatch()
    {
        if(_multiplayerClient != null) {
            final int MIN_ONLINE_PLAYERS = 1;
            final int MAX_ONLINE_PLAYERS = 1;
            if (_roomId != null) {
                // host match called and still alive room. Call leave room but keep
                // action ADGPGSOnLeftRoom_HOSTMATCH so it is called back on
                // onLeftRoom
                ADLog.i( this, "asapppipe", "hostMatch leaving old room first");
                _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_HOSTMATCH;
                leaveRoom();
                nativeGPGSDidFailDuringFindMatch( _googlePlayGSDeputy );
                return;
            }

            // host match called and no old room, proceed to host
            _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
            // Resets state left from an earlier room, such as participants, the host flag and the
            // match-started flag, before the new room's callbacks start filling it.
            clearRoomData();

            // create room:
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria( MIN_ONLINE_PLAYERS, MAX_ONLINE_PLAYERS, 0 );
            RoomConfig.Builder rtmConfigBuilder = newRoomConfigBuilder( autoMatchCriteria );
            _roomConfig = rtmConfigBuilder.build();
            _multiplayerClient.create( _roomConfig );
        }
    }

    /**
     * Works like hostMatch, but instead of auto-matching it opens the opponent picker for exactly
     * one opponent. The picker's result is handled in onActivityResult under
     * AD_GPGS_RC_SELECT_PLAYERS. A failure to get the picker intent is not reported to native
     * code.
     */
    public void invitePlayers()
    {
        ADLog.i(this, "asapppipe",  "invitePlayers()");
        if( _roomId != null ) {
            // invite called and still alive room. Call leave room but keep
            // action ADGPGSOnLeftRoom_INVITE so it is called back on
            // onLeftRoom
            ADLog.i( this, "asapppipe", "invitePlayers leaving old room first");
            _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_INVITE;
            leaveRoom();
            nativeGPGSDidFailDuringFindMatch( _googlePlayGSDeputy );
        }
        else {
            // invite players called and no old room, proceed to invite
            _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
            clearRoomData();
            if( _multiplayerClient != null ) {
                final int MIN_ONLINE_OPPONENTS = 1;
                final int MAX_ONLINE_OPPONENTS = 1;
                _multiplayerClient.getSelectOpponentsIntent(MIN_ONLINE_OPPONENTS,
                        MAX_ONLINE_OPPONENTS).addOnSuccessListener(
                        new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_SELECT_PLAYERS);
                            }
                        });
            }
        }
    }

    /**
     * Reads the activation hint, the bundle Play Games attaches when the game was opened from an
     * invitation. Any invitation found there is accepted automatically, without asking native code
     * first. It runs after the player has loaded, because acceptInvitation requires
     * playerLoggedIn.
     */
    private void checkForInvitation()
    {
        if(_gamesClient != null){
            _gamesClient.getActivationHint().addOnSuccessListener(new OnSuccessListener<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    if(bundle != null) {
                        Invitation invitation = bundle.getParcelable(Multiplayer.EXTRA_INVITATION);
                        if (invitation != null )  {
                            clearInvitationData();
                            _invitationId = invitation.getInvitationId();
                            acceptInvitation();
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the invitation inbox, and the chosen invitation is accepted in onActivityResult under
     * AD_GPGS_RC_SEE_INVITATIONS.
     */
    public void seeInvitations()
    {
        ADLog.i(this, "asapppipe", "seeInvitations()");
        if( _invitationsClient != null ) {
            _invitationsClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_SEE_INVITATIONS);
                }

            });
        }
    }

    /**
     * Accepts the invitation whose id is in _invitationId. If a match is already running, the
     * invitation is dropped. Because the id is then null, the join step below is skipped. If a
     * room exists but no match has started, the accept is deferred until onLeftRoom.
     * nativeGPGSDidAcceptInvitation fires as soon as the join is requested, before onJoinedRoom
     * reports the outcome.
     */
    public void acceptInvitation()
    {
        ADLog.i(this, "asapppipe",  "acceptInvitation with id "+_invitationId);
        if( playerLoggedIn() ) {
            if( _roomId != null ) {
                if( _matchStarted ){        // already playing, forget leaving old room properly
                    dismissInvitation(_invitationId);
                    clearInvitationData();
                }
                else {
                    // accept invitation called and still alive room. Call leave room but keep
                    // action ADGPGSOnLeftRoom_ACCEPTINVITATION so it is called back on onLeftRoom
                    ADLog.i(this, "asapppipe", "acceptInvitation leaving old room first");
                    _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_ACCEPTINVITATION;
                    leaveRoom();
                    nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
                    return;
                }
            }

            if (_invitationId != null && _multiplayerClient != null  ) {
                // accept invitation called and no old room, proceed to accept
                RoomConfig.Builder rtmConfigBuilder = newRoomConfigBuilder( null );
                rtmConfigBuilder.setInvitationIdToAccept(_invitationId);
                _roomConfig = rtmConfigBuilder.build();
                _multiplayerClient.join( _roomConfig );
                _invitationReceived = true;
                nativeGPGSDidAcceptInvitation(_googlePlayGSDeputy);
            }
        }
    }

    /**
     * Only forgets the stored invitation id; nothing is sent to the server.
     */
    public void declineInvitation()
    {
        ADLog.i(this, "asapppipe", "declineInvitation with id "+_invitationId);
        if( playerLoggedIn() && _invitationId != null ) {
            clearInvitationData();      //just forget about it, Invitation will expire
        }
    }

    /**
     * Ignores invitationId and clears whichever id is stored, and does so only while
     * playerLoggedIn is true.
     */
    public void dismissInvitation(String invitationId)
    {
        ADLog.i(this, "asapppipe", "dismissInvitation with id "+invitationId);
        if( playerLoggedIn() ){
            clearInvitationData();      //just forget about it, Invitation will expire
        }
    }

    /**
     * Leaves the current room, if there is one. Room fields are cleared later, in onLeftRoom, and
     * any deferred action still stored runs at that point.
     */
    public void disconnectMatch()
    {
        ADLog.i(this, "asapppipe", "disconnectMatch()");
        leaveRoom();
    }

    /**
     * Each config gets a fresh room-update callback and a fresh status callback, plus this object
     * as message listener. Every room built here therefore reports to the same shared fields.
     */
    private RoomConfig.Builder newRoomConfigBuilder( Bundle autoMatchCriteria )
    {
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(new ADRoomUpdateCallback());
        rtmConfigBuilder.setOnMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateCallback(new ADRoomStatusUpdateCallback());
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        return rtmConfigBuilder;
    }

    /**
     * Needs the _roomConfig built with the room. The leave result arrives in onLeftRoom, and until
     * then _roomId stays set.
     */
    private void leaveRoom()
    {
        ADLog.i(this, "asapppipe",  "leaveRoom()");
        if( _multiplayerClient != null && _roomId != null ) {
            _multiplayerClient.leave(_roomConfig, _roomId);
        }
    }

    /**
     * Resets per-room state only. _invitationId and _onLeftRoomAction are kept, so a deferred
     * action survives the reset in onLeftRoom.
     */
    private void clearRoomData()
    {
        _invitationReceived = false;
        _roomId = null;
        _hostPlayer = false;
        _matchStarted = false;
        _participants = null;
        _myParticipantId = null;
        _roomConfig = null;

    }

    /**
     * Starts the match when exactly MIN_PLAYERS participants are present and determineHost finds
     * all of them connected. It marks the match started and tells native code whether this device
     * hosts. It returns false, without a native call, when either check fails.
     */
    private boolean checkAllPlayersConnected()
    {
        ADLog.i(this, "asapppipe", "checkAllPlayersConnected() called");
        boolean rv = false;
        if(_participants != null && _participants.size() == MIN_PLAYERS ) {
            // we seem to have enough participants, determine host player identity
            // and start the match
            if( determineHost() ) {
                ADLog.i(this, "asapppipe",  "checkAllPlayersConnected determined host. HostPlayer: "+_hostPlayer);
                _matchStarted = true;
                nativeGPGSMatchDidStart(_googlePlayGSDeputy, _hostPlayer);
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Returns false as soon as one of the first MIN_PLAYERS participants is not connected.
     * Otherwise the host is the participant with the lexicographically greatest id. For example,
     * with ids "p_1" and "p_2", "p_2" hosts. The same rule runs on each device over the same ids,
     * so they agree on one host. If this device's own id is still null, it is never the host.
     */
    private boolean determineHost()
    {
        boolean rv = false;
        String hostId = null;
        if( _participants != null ) {
            // start game when all participants are connected
            for (int i = 0; i < MIN_PLAYERS; i++) {
                if (!_participants.get(i).isConnectedToRoom()) {
                    return rv;
                }
                if (hostId == null) {
                    hostId = _participants.get(i).getParticipantId();
                } else if (_participants.get(i).getParticipantId().compareTo(hostId) > 0) {
                    hostId = _participants.get(i).getParticipantId();
                }
            }
            rv = true;

            if( hostId != null && _myParticipantId != null &&
                    hostId.compareTo(_myParticipantId) == 0 ) {
                _hostPlayer = true;
            }
            else {
                _hostPlayer = false;
            }
        }
        return rv;
    }

    /**
     * Tells native code the waiting room is about to show, then requests its intent. The result
     * returns under AD_GPGS_RC_WAITING_ROOM. If the intent cannot be obtained, nothing further is
     * reported.
     */
    private void launchWaitingRoomUI( Room room )
    {
        if ( _multiplayerClient != null ) {
            nativeGPGSWaitingRoomWillShow(_googlePlayGSDeputy);
            _multiplayerClient.getWaitingRoomIntent( room, MIN_ROOM_PLAYERS_FOR_UI ).addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ADMainActivity.getMainActivity().startActivityForResult(intent, AD_GPGS_RC_WAITING_ROOM);
                }
            });
        }
    }

    private void clearInvitationData() {
        _invitationId = null;
    }

    /**
     * Drops the Play Games clients and reports a login failure. It does not sign out of the Google
     * account, so a later silent sign-in can reconnect.
     */
    private void disconnectClient()
    {
        onDisconnected();
    }

    /**
     * Moves the Play Games pop-ups to the bottom centre; does nothing before onConnected.
     */
    public void setPopupBottom() {
        if (_gamesClient != null) {
            _gamesClient.setGravityForPopups(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Sends one reliable message to each other participant in the room. Each delivery result goes
     * to ADSentMessagecallback, which reports only failures. The participant list comes from
     * onRoomConnected.
     */
    public void sendDataToAllPlayers(byte[] data)
    {
        ADLog.i(this, "asapppipe", "sendDataToAllPlayers() called with data "+data+" and connected "+
                playerLoggedIn()+" from participant "+_myParticipantId);
        if(_multiplayerClient != null && _roomId != null){
            // send to all players, don't send to myself
            for (Participant p: _participants){
                if( !p.getParticipantId().equals(_myParticipantId)) {
                    ADLog.i(this, "asapppipe", "sendDataToAllPlayers() actually sending data to participant "+p.getParticipantId());
                    _multiplayerClient.sendReliableMessage(data, _roomId, p.getParticipantId(),
                            new ADSentMessagecallback());
                }
            }
        }
    }

    /**
     * The bytes reach native code unchanged. The String built here decodes them with the platform
     * default charset, and only for the log line.
     */
    @Override
    public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
        ADLog.i(this, "asapppipe", "onRealTimeMessageReceived with data "+new String(realTimeMessage.getMessageData()));
        byte[] msgBuf = realTimeMessage.getMessageData();
        nativeGPGSDidReceiveDataFromOpponent(_googlePlayGSDeputy, msgBuf);
    }

    /**
     * Keeps at most one pending invitation id, and a newer invitation replaces the older one.
     * Invitations that arrive during a running match are dropped without telling native code.
     */
    private class ADInvitationCallback extends InvitationCallback
    {
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            ADLog.i(this, "asapppipe", "onInvitationReceived");
            if(invitation != null ) {

                if(_roomId != null && _matchStarted){
                    // a room already exists and the game already started, forget the invitation
                    dismissInvitation(invitation.getInvitationId());
                }
                else {

                    clearInvitationData();
                    _invitationId = invitation.getInvitationId();
                    if (_invitationId != null) {
                        // Native code receives only the inviter's display name; the id stays here
                        // for acceptInvitation.
                        nativeGPGSDidReceiveInvitation(_googlePlayGSDeputy, invitation.getInviter().getDisplayName());
                    }
                }
            }
        }

        @Override
        public void onInvitationRemoved(@NonNull String invitationId) {
            // Clears the stored id whichever invitation was removed, even when it is not the one
            // being held.
            ADLog.i(this, "asapppipe", "onInvitationRemoved");
            clearInvitationData();
        }
    };

    /**
     * In these callbacks a status code of 0 is treated as success, and any other code is reported
     * as a failed match search.
     */
    private class ADRoomUpdateCallback extends RoomUpdateCallback
    {
        // Called when we are connected to the room. We're not ready to play yet! (maybe not everybody
        // is connected yet).
        @Override
        public void onJoinedRoom(int statusCode, @Nullable Room room) {
            ADLog.i(this, "asapppipe", "onJoinedRoom() with status code "+statusCode);
            if (statusCode == 0 && room != null) {
                // Records the room before showing the waiting room. From this point, hostMatch,
                // invitePlayers and acceptInvitation will leave this room first.
                _roomId = room.getRoomId();
                launchWaitingRoomUI(room);
            }
            else {
                clearRoomData();
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
            }
        }

        // Called when we've successfully left the room (this happens a result of voluntarily leaving
        // via a call to leaveRoom(). If we get disconnected, we get onDisconnectedFromRoom()).
        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {
            ADLog.i(this, "asapppipe", "onLeftRoom() "+roomId);
                // Clears room state before running the deferred action, so the called method finds
                // _roomId null and goes ahead instead of leaving again. Resetting the action to
                // NONE first keeps it from repeating.
                clearRoomData();
                switch(_onLeftRoomAction){
                    case ADGPGSOnLeftRoom_HOSTMATCH:
                        ADLog.i( this, "asapppipe", "onLeftRoom asking to host match as saved "+roomId);
                        _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
                        hostMatch();
                        break;
                    case ADGPGSOnLeftRoom_INVITE:
                        ADLog.i( this, "asapppipe",  "onLeftRoom asking to invite players as saved "+roomId);
                        _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
                        invitePlayers();
                        break;
                    case ADGPGSOnLeftRoom_ACCEPTINVITATION:
                        ADLog.i( this, "asapppipe", "onLeftRoom asking to accept invitation as saved "+roomId);
                        _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
                        acceptInvitation();
                        break;
                    case ADGPGSOnLeftRoom_SEEINVITATIONS:
                        ADLog.i( this, "asapppipe", "onLeftRoom asking to see invitations as saved "+roomId);
                        _onLeftRoomAction = ADGPGSOnLeftRoomAction.ADGPGSOnLeftRoom_NONE;
                        seeInvitations();
                    default:
                        //do nothing
                        break;
                }
        }

        // Called when all participants of the room are connected
        @Override
        public void onRoomConnected(int statusCode, @Nullable Room room) {
            ADLog.i(this, "asapppipe", "onRoomConnected() with status code "+statusCode);
            if (statusCode == 0 && room != null ) {
                // Participants are stored before the start check, because determineHost reads
                // them. nativeGPGSDidFindMatch fires even when the start check then finds someone
                // not yet connected.
                _participants = room.getParticipants();
                nativeGPGSDidFindMatch(_googlePlayGSDeputy);
                checkAllPlayersConnected();
            }
            else {
                // eh, clear all
                leaveRoom();
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
           }
        }

        @Override
        public void onRoomCreated(int statusCode, @Nullable Room room) {
            ADLog.i(this, "asapppipe", "onRoomCreated() with status code "+statusCode);
            if (statusCode == 0 && room != null) {
                _roomId = room.getRoomId();
                launchWaitingRoomUI(room);
            }
            else {
                clearRoomData();
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
            }
        }

    }

    /**
     * Only failed deliveries reach native code; a successful send is just logged.
     */
    private class ADSentMessagecallback implements RealTimeMultiplayerClient.ReliableMessageSentCallback
    {
        @Override
        public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId)
        {
            if(statusCode != 0 ) {
                ADLog.i(this, "asapppipe",  "onRealTimeMessageSent failed");
                nativeGPGSSendDataDidFail(_googlePlayGSDeputy);
            }
            else {
                ADLog.i(this, "asapppipe",  "onRealTimeMessageSent succeeded");
            }
        }
    }

    private class ADRoomStatusUpdateCallback extends RoomStatusUpdateCallback
    {
        @Override
        public void onConnectedToRoom(@Nullable Room room)
        {
            // Looks up this device's participant id from the logged-in player id. Host selection
            // and the filtering of self out of sends and opponent photos depend on this id.
            ADLog.i(this, "asapppipe", "ADGooglePlayGamesServices.onConnectedToRoom()");
            if(room != null ) {
                _myParticipantId = room.getParticipantId(playerId());
            }
        }

        /**
         * Losing the room counts as a match failure only once the match has started; before that,
         * native code is not told.
         */
        @Override
        public void onDisconnectedFromRoom(@Nullable Room room) {
            ADLog.i(this, "asapppipe", "onDisconnectedFromRoom");
            if( _matchStarted ) {
                nativeGPGSMatchDidFail(_googlePlayGSDeputy);
            }// else just quietly fail, nothing to do
        }

        @Override
        public void onP2PConnected(@NonNull String peerId) {
            ADLog.i(this, "asapppipe", "onP2PConnected");
        }

        /**
         * Once a match has started, the peer's id tells which side dropped. Another participant is
         * reported as an opponent disconnect, and this device's own id counts as a failed match.
         */
        @Override
        public void onP2PDisconnected(@NonNull String peerId) {
            ADLog.i(this, "asapppipe", "onP2PDisconnected");
            // a peer has disconnected: if it was me the match failed, otherwise
            // the opponent has disconnected
            if( _matchStarted ) {
                if( !peerId.equals(_myParticipantId) ) {
                    nativeGPGSOpponentDidDisconnect(_googlePlayGSDeputy);
                }
                else{
                    nativeGPGSMatchDidFail(_googlePlayGSDeputy);    // it was me, so match failed
                }
            }
        }

        @Override
        public void onPeerDeclined(@Nullable Room room, @NonNull List<String> peers) {
            ADLog.i(this, "asapppipe", "onPeerDeclined");
            // A declined peer is reported only when a match has already started; a decline during
            // matchmaking is ignored here.
            if(_matchStarted ) {
                nativeGPGSDidFailDuringFindMatch(_googlePlayGSDeputy);
            }
        }

        @Override
        public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> participantIds) {
            ADLog.i(this, "asapppipe", "onPeerInvitedToRoom");
            // /dev/null the messages
        }

        @Override
        public void onPeerJoined(@Nullable Room room, @NonNull List<String> participantIds) {
            ADLog.i(this, "asapppipe", "onPeerJoined");
            // /dev/null the messages
        }

        /**
         * Follows the same rule as onP2PDisconnected: if this device's own participant id is in
         * the list the match failed, otherwise the opponent left.
         */
        @Override
        public void onPeerLeft(@Nullable Room room, @NonNull List<String> participantIds) {
            ADLog.i(this, "asapppipe", "onPeerLeft");
            if( _matchStarted ) {
                if( !participantIds.contains(_myParticipantId) ) {
                    nativeGPGSOpponentDidDisconnect(_googlePlayGSDeputy);
                }
                else{
                    nativeGPGSMatchDidFail(_googlePlayGSDeputy);    // it was me, so match failed
                }
            }
        }

        @Override
        public void onPeersConnected(@Nullable Room room, @NonNull List<String> peers) {
            ADLog.i(this, "asapppipe", "onPeersConnected");
            // /dev/null the messages
        }

        @Override
        public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> peers) {
            ADLog.i(this, "asapppipe", "onPeersDisconnected");
            // peers have disconnected: if I was one of them the match failed, otherwise
            // the opponent has disconnected
            if( _matchStarted ) {
                // If _myParticipantId is null, contains(null) is false, so any disconnect counts
                // as the opponent's.
                if( !peers.contains(_myParticipantId) ) {
                    nativeGPGSOpponentDidDisconnect(_googlePlayGSDeputy);
                }
                else{
                    nativeGPGSMatchDidFail(_googlePlayGSDeputy);    // it was me, so match failed
                }
            }
        }

        @Override
        public void onRoomAutoMatching(@Nullable Room room) {
            ADLog.i(this, "asapppipe", "onRoomAutoMatching");
            // /dev/null the message
        }

        @Override
        public void onRoomConnecting(@Nullable Room room) {
            ADLog.i(this, "asapppipe", "onRoomConnecting");
            // /dev/null the message
        }

    }

    /**
     * Handles both top-score and next-page loads. It saves the leaderboard id and score buffer for
     * the next page, then reports each entry to native code with its placement, raw score, name
     * and player id. Entries are reported in buffer order, and atEnd is true for the last one
     * only.
     */
    private class ADLoadLeaderboardDataOnSuccessListener implements OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>
    {
        @Override
        public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
            // got the score data
            ADLog.i(this, "asapppipe", "_leaderboardsClient.loadTopScores receiving onSuccess");

            LeaderboardsClient.LeaderboardScores ldbScores = leaderboardScoresAnnotatedData.get();
            // The id is copied into a new String before being stored for the paging check.
            _loadedLdbDataId = new String(ldbScores.getLeaderboard().getLeaderboardId());
            _loadedLdbDataBuffer = ldbScores.getScores();
            // An empty page sends no native callback, so native code receives no atEnd marker in
            // that case.
            int nScores = ldbScores.getScores().getCount();
            if(nScores > 0) {
                for (int i = 0; i < nScores; i++) {
                    LeaderboardScore score = _loadedLdbDataBuffer.get(i);
                    int rawScore = (int) score.getRawScore();
                    int placement = (int) score.getRank();
                    String playerName = score.getScoreHolderDisplayName();
                    Player player = score.getScoreHolder();
                    String playerId = null;
                    if( player.getPlayerId() != null ) {
                        playerId = player.getPlayerId();
                    }
                    ADLog.i(this, "asapppipe", "calling nativeGPGSDidLoadLeaderboardData for player " +
                            playerName + " playerId "+playerId+" with score " + rawScore + " and placement " + placement);
                    // For example, with 3 scores atEnd is false for i = 0 and 1 and true for i =
                    // 2. Raw score and rank are narrowed from long to int.
                    nativeGPGSDidLoadLeaderboardData(_googlePlayGSDeputy, _loadedLdbDataId, placement, rawScore, playerName, playerId, i == (nScores - 1));
                }
            }

            ldbScores.getScores().release();
        }
    }

    /**
     * Shared by top-score and next-page loads, so native code cannot tell which of the two failed.
     */
    private class ADLoadLeaderboardDataOnFailureListener implements OnFailureListener
    {
        @Override
        public void onFailure(@NonNull Exception e) {
            ADLog.i(this, "asapppipe",  "_leaderboardsClient.loadTopScores receiving onFailure");
            nativeGPGSDidFailToLoadLeaderboardData(_googlePlayGSDeputy);
        }
    }

    /**
     * Implemented in the native library. Each takes the handle from setGameServicesDeputy as its
     * first argument and receives the results of the asynchronous calls above.
     */
    public native void nativePlayerDidLogin(long deputyBridge);
    public native void nativePlayerDidLogout(long deputyBridge);
    public native void nativePlayerLoginDidFail(long deputyBridge, int errorReason);

    public native void nativePlayerScoreDidFailToLoad(long deputyBridge);
    public native void nativePlayerScoreDidLoad(long deputyBridge, String leaderboardId,
                                                   int rawScore, int placement);
    public native void nativeGPGSDidLoadLeaderboardData(long deputyBridge, String leaderboardId,
                                                           int placement, int rawScore,
                                                           String userName,
                                                           String playerId, boolean atEnd);
    public native void nativeGPGSDidFailToLoadLeaderboardData(long deputyBridge);
    public native void nativeGPGSDidLoadAchievementData(long deputyBridge, String id,
                                                           String title, String description,
                                                           boolean unlocked);
    public native void nativeAchievementsDidDismiss(long deputyBridge);
    public native void nativeAchievementDidUnlock(long deputyBridge, String identifier);
    public native void nativeAchievementUnlockDidFail(long deputyBridge, String identifier,
                                                         int reason);

    public native void nativeLeaderboardDidDismiss(long deputyBridge);

    public native void nativeGPGSDidLoadPlayerNormalPhoto(long deputyBridge, Bitmap photo);
    public native void nativeGPGSDidLoadPlayerSmallPhoto(long deputyBridge, Bitmap photo);
    public native void nativeGPGSDidLoadOpponentNormalPhoto(long deputyBridge, Bitmap photo);
    public native void nativeGPGSDidLoadOpponentSmallPhoto(long deputyBridge, Bitmap photo);

    public native void nativeGPGSDidFindMatch(long deputyBridge);
    public native void nativeGPGSWaitingRoomDidDismiss(long deputyBridge);
    public native void nativeGPGSWaitingRoomWillShow(long deputyBridge);
    public native void nativeGPGSDidFailDuringFindMatch(long deputyBridge);
    public native void nativeGPGSDidReceiveInvitation(long deputyBridge, String inviterName);
    public native void nativeGPGSDidAcceptInvitation(long deputyBridge);
    public native void nativeGPGSDidReceiveDataFromOpponent(long deputyBridge, byte[] data);
    public native void nativeGPGSOpponentDidDisconnect(long deputyBridge);
    public native void nativeGPGSSendDataDidFail(long deputyBridge);
    public native void nativeGPGSMatchDidStart(long deputyBridge, boolean matchHost);
    public native void nativeGPGSMatchDidFail(long deputyBridge);

    /**
     * A placement of -1 means the rank was not updated or could not be read.
     */
    public native void nativeScoreDidUpdate(long deputyBridge, String leaderboardId,
                                               int score, int placement);
    public native void nativeScoreUpdateDidFail(long deputyBridge, int reason);

    public native void nativeGPGSDidPause(long deputyBridge);
    public native void nativeGPGSDidResume(long deputyBridge);
}
