/*
 * Stand-in for the native engine's side of ADGooglePlayGameServices: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import android.graphics.Bitmap;
import com.dalbetro.japppipe.ADGooglePlayGameServices;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of the ADGooglePlayGameServices methods of the same names.
 * Each one only adds its name and arguments to the Engine log and returns, so none of the work
 * done by the class's own methods takes place in tests.
 */
@Implements(ADGooglePlayGameServices.class)
public class ShadowADGooglePlayGameServices
{
    @Implementation
    protected void nativePlayerDidLogin(long deputyBridge)
    {
        Engine.record("nativePlayerDidLogin", deputyBridge);
    }

    @Implementation
    protected void nativePlayerDidLogout(long deputyBridge)
    {
        Engine.record("nativePlayerDidLogout", deputyBridge);
    }

    @Implementation
    protected void nativePlayerLoginDidFail(long deputyBridge, int errorReason)
    {
        Engine.record("nativePlayerLoginDidFail", deputyBridge, errorReason);
    }

    @Implementation
    protected void nativePlayerScoreDidFailToLoad(long deputyBridge)
    {
        Engine.record("nativePlayerScoreDidFailToLoad", deputyBridge);
    }

    @Implementation
    protected void nativePlayerScoreDidLoad(long deputyBridge, String leaderboardId, int rawScore, int placement)
    {
        Engine.record("nativePlayerScoreDidLoad", deputyBridge, leaderboardId, rawScore, placement);
    }

    @Implementation
    protected void nativeGPGSDidLoadLeaderboardData(long deputyBridge, String leaderboardId, int placement, int rawScore, String userName, String playerId, boolean atEnd)
    {
        Engine.record("nativeGPGSDidLoadLeaderboardData", deputyBridge, leaderboardId, placement, rawScore, userName, playerId, atEnd);
    }

    @Implementation
    protected void nativeGPGSDidFailToLoadLeaderboardData(long deputyBridge)
    {
        Engine.record("nativeGPGSDidFailToLoadLeaderboardData", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidLoadAchievementData(long deputyBridge, String id, String title, String description, boolean unlocked)
    {
        Engine.record("nativeGPGSDidLoadAchievementData", deputyBridge, id, title, description, unlocked);
    }

    @Implementation
    protected void nativeAchievementsDidDismiss(long deputyBridge)
    {
        Engine.record("nativeAchievementsDidDismiss", deputyBridge);
    }

    @Implementation
    protected void nativeAchievementDidUnlock(long deputyBridge, String identifier)
    {
        Engine.record("nativeAchievementDidUnlock", deputyBridge, identifier);
    }

    @Implementation
    protected void nativeAchievementUnlockDidFail(long deputyBridge, String identifier, int reason)
    {
        Engine.record("nativeAchievementUnlockDidFail", deputyBridge, identifier, reason);
    }

    @Implementation
    protected void nativeLeaderboardDidDismiss(long deputyBridge)
    {
        Engine.record("nativeLeaderboardDidDismiss", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidLoadPlayerNormalPhoto(long deputyBridge, Bitmap photo)
    {
        Engine.record("nativeGPGSDidLoadPlayerNormalPhoto", deputyBridge, photo);
    }

    @Implementation
    protected void nativeGPGSDidLoadPlayerSmallPhoto(long deputyBridge, Bitmap photo)
    {
        Engine.record("nativeGPGSDidLoadPlayerSmallPhoto", deputyBridge, photo);
    }

    @Implementation
    protected void nativeGPGSDidLoadOpponentNormalPhoto(long deputyBridge, Bitmap photo)
    {
        Engine.record("nativeGPGSDidLoadOpponentNormalPhoto", deputyBridge, photo);
    }

    @Implementation
    protected void nativeGPGSDidLoadOpponentSmallPhoto(long deputyBridge, Bitmap photo)
    {
        Engine.record("nativeGPGSDidLoadOpponentSmallPhoto", deputyBridge, photo);
    }

    @Implementation
    protected void nativeGPGSDidFindMatch(long deputyBridge)
    {
        Engine.record("nativeGPGSDidFindMatch", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSWaitingRoomDidDismiss(long deputyBridge)
    {
        Engine.record("nativeGPGSWaitingRoomDidDismiss", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSWaitingRoomWillShow(long deputyBridge)
    {
        Engine.record("nativeGPGSWaitingRoomWillShow", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidFailDuringFindMatch(long deputyBridge)
    {
        Engine.record("nativeGPGSDidFailDuringFindMatch", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidReceiveInvitation(long deputyBridge, String inviterName)
    {
        Engine.record("nativeGPGSDidReceiveInvitation", deputyBridge, inviterName);
    }

    @Implementation
    protected void nativeGPGSDidAcceptInvitation(long deputyBridge)
    {
        Engine.record("nativeGPGSDidAcceptInvitation", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidReceiveDataFromOpponent(long deputyBridge, byte[] data)
    {
        Engine.record("nativeGPGSDidReceiveDataFromOpponent", deputyBridge, data);
    }

    @Implementation
    protected void nativeGPGSOpponentDidDisconnect(long deputyBridge)
    {
        Engine.record("nativeGPGSOpponentDidDisconnect", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSSendDataDidFail(long deputyBridge)
    {
        Engine.record("nativeGPGSSendDataDidFail", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSMatchDidStart(long deputyBridge, boolean matchHost)
    {
        Engine.record("nativeGPGSMatchDidStart", deputyBridge, matchHost);
    }

    @Implementation
    protected void nativeGPGSMatchDidFail(long deputyBridge)
    {
        Engine.record("nativeGPGSMatchDidFail", deputyBridge);
    }

    @Implementation
    protected void nativeScoreDidUpdate(long deputyBridge, String leaderboardId, int score, int placement)
    {
        Engine.record("nativeScoreDidUpdate", deputyBridge, leaderboardId, score, placement);
    }

    @Implementation
    protected void nativeScoreUpdateDidFail(long deputyBridge, int reason)
    {
        Engine.record("nativeScoreUpdateDidFail", deputyBridge, reason);
    }

    @Implementation
    protected void nativeGPGSDidPause(long deputyBridge)
    {
        Engine.record("nativeGPGSDidPause", deputyBridge);
    }

    @Implementation
    protected void nativeGPGSDidResume(long deputyBridge)
    {
        Engine.record("nativeGPGSDidResume", deputyBridge);
    }
}
