/*
 * Checks ADMediaPlayer over Robolectric's shadow media player, whose playback clock moves only as
 * the main looper is advanced. Setup builds the activity and clears the engine's record again
 * afterward, so startup calls are dropped. It also registers 100 ms of media info for beep.wav so
 * the shadow can prepare it; an asset with no registered info leaves the player idle. A finished
 * playback reaches the engine as a call carrying the deputy value.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import com.dalbetro.engine.Engine;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ADMediaPlayerTest
{
    private ADMainActivity activity;

    @Before
    public void setUp() throws IOException
    {
        Engine.clear();
        activity = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        Engine.clear();
        // Android's part: the media info of beep.wav (100 ms), found by the asset's place in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "package@" + offset);
        // MediaInfo(100, 0) is a 100 ms duration with no preparation delay; the descriptor is
        // closed once the info is registered.
        try (AssetFileDescriptor afd = activity.getAssets().openFd("beep.wav")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /**
     * idle(0) runs only tasks already due, without moving time.
     */
    private static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesStopsSeeksAndReportsCompletion()
    {
        // The state is PREPARED right after construction, and duration is in seconds: 100 ms reads
        // as 0.1.
        ADMediaPlayer player = new ADMediaPlayer("beep.wav");
        player.setDeputy(9);
        ShadowMediaPlayer shadow = shadowOf(player._player);
        assertEquals(State.PREPARED, shadow.getState());
        assertEquals(0.1, player.duration(), 1e-9);
        // Pausing before any play leaves the state PREPARED.
        player.pause();
        assertEquals(State.PREPARED, shadow.getState());
        player.play();
        assertTrue(player.playing());
        idle(30);
        player.pause();
        assertEquals(State.PAUSED, shadow.getState());
        assertEquals(0.03, player.currentTime(), 1e-9);
        // 0.0609 s lands at 0.06, so the seek is taken in whole milliseconds, 60.9 truncated to
        // 60.
        player.setTime(0.0609);
        idle(0);
        assertEquals(0.06, player.currentTime(), 1e-9);
        player.stop();
        assertEquals(State.STOPPED, shadow.getState());
        // A seek while stopped is not kept: playing again starts from 0.0, not 0.02.
        player.setTime(0.02);
        player.play();
        idle(0);
        assertEquals(State.STARTED, shadow.getState());
        assertEquals(0.0, player.currentTime(), 1e-9);

        // With 3 loops the player loops, and 250 ms into a 100 ms clip it still plays with no
        // engine call.
        player.setNumberOfLoops(3);
        assertTrue(player._player.isLooping());
        idle(250);
        assertTrue(player.playing());
        assertTrue(Engine.calls().isEmpty());
        // With 0 loops the clip ends within 100 ms and the engine gets one finish call with 9L and
        // true.
        player.setNumberOfLoops(0);
        idle(100);
        assertFalse(player.playing());
        assertEquals(Arrays.asList("nativeMediaPlayerDidFinishPlaying"), Engine.names());
        assertArrayEquals(new Object[] {9L, true}, Engine.last("nativeMediaPlayerDidFinishPlaying").args);
        player.play();
        assertEquals(State.STARTED, shadow.getState());
    }

    @Test
    public void volumeAndPanReachThePlayer()
    {
        ADMediaPlayer player = new ADMediaPlayer("beep.wav");
        ShadowMediaPlayer shadow = shadowOf(player._player);
        player.setVolume(0.5f);
        // bent = 1 − ln 50 / ln 100 ≈ 1 − 0.8495 = 0.1505, what volume 0.5 gives on both channels.
        float bent = (float) (1 - Math.log(50) / Math.log(100));
        assertEquals(bent, shadow.getLeftVolume(), 1e-6f);
        assertEquals(bent, shadow.getRightVolume(), 1e-6f);
        player.setVolume(1f);
        // At volume 1, pan 0.5 gives left the same 0.1505 and right 1.5; pan −1 gives left 2 and
        // right 0.
        player.setPan(0.5f);
        assertEquals(bent, shadow.getLeftVolume(), 1e-6f);
        assertEquals(1.5f, shadow.getRightVolume(), 1e-6f);
        player.setPan(-1f);
        assertEquals(2f, shadow.getLeftVolume(), 1e-6f);
        assertEquals(0f, shadow.getRightVolume(), 1e-6f);
    }

    @Test
    public void aMissingAssetMakesEveryCallANoOp()
    {
        // With no media info every call leaves the state IDLE, and the getters return defaults:
        // volume 1, zero loops, zero duration and time.
        ADMediaPlayer player = new ADMediaPlayer("missing.wav");
        ShadowMediaPlayer shadow = shadowOf(player._player);
        player.play();
        player.setVolume(0.2f);
        player.setNumberOfLoops(2);
        player.setTime(1);
        player.stop();
        assertEquals(State.IDLE, shadow.getState());
        assertFalse(player.playing());
        assertEquals(1f, player.volume(), 0f);
        assertEquals(0, player.numberOfLoops());
        assertEquals(0.0, player.duration(), 0.0);
        assertEquals(0.0, player.currentTime(), 0.0);
    }
}
