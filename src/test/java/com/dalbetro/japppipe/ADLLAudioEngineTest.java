/*
 * Checks that an ADLLAudioEngine, built through its declared no-argument constructor, asks the
 * engine for PCM frames and writes them into its audio track. It also checks that stop and play
 * pause and resume that track, and that headset plug broadcasts reach the engine only until
 * release. The nested shadow records every short write in a static list. The test polls that list
 * while it advances the main looper and sleeps so the audio thread can run.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import com.dalbetro.engine.Engine;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ADLLAudioEngineTest.RecordingAudioTrack.class)
public class ADLLAudioEngineTest
{
    /** Android's part: AudioTrack's native short write, which Robolectric leaves out; keeps what is written. */
    @Implements(AudioTrack.class)
    public static class RecordingAudioTrack extends ShadowAudioTrack
    {
        /**
         * Static, so the shadow and the test share one list; the copy-on-write list lets the audio
         * thread append while the test thread reads, and the test clears it because it outlives
         * each test.
         */
        static final List<short[]> writes = new CopyOnWriteArrayList<>();

        /**
         * Copies only the offset to offset+size slice, so later changes to the caller's array
         * leave the record as written, and returns size, so every sample counts as accepted.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking)
        {
            writes.add(Arrays.copyOfRange(data, offset, offset + size));
            return size;
        }
    }

    /**
     * Keeps calls whose name starts with "nativeHeadphones", in string form; the assertions expect
     * the name with its arguments in parentheses, such as "nativeHeadphonesDidPlugIn(3)".
     */
    private static List<String> headphoneCalls()
    {
        return Engine.calls().stream().filter(c -> c.name.startsWith("nativeHeadphones")).map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * A null state sends the broadcast without the "state" extra; the final idle delivers every
     * queued broadcast before returning.
     */
    private static void plug(ADMainActivity activity, Integer... states)
    {
        for (Integer state : states) {
            Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
            activity.sendBroadcast(state == null ? intent : intent.putExtra("state", state));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullsEnginePcmIntoTheTrackAndForwardsHeadsetPlugs() throws Exception
    {
        // The record is cleared after setup, so the activity's lifecycle calls don't come before
        // the output call read at index 0.
        ADMainActivity activity = Robolectric.buildActivity(ADMainActivity.class).setup().get();
        Engine.clear();
        RecordingAudioTrack.writes.clear();
        Constructor<ADLLAudioEngine> create = ADLLAudioEngine.class.getDeclaredConstructor();
        create.setAccessible(true);
        ADLLAudioEngine engine = create.newInstance();
        // The deputy value comes back as each engine call's first argument, as a long: 3L.
        engine.setDeputy(3);
        // The thread's System.nanoTime is Robolectric's clock: time passes as the main looper idles.
        for (int i = 0; i < 500 && RecordingAudioTrack.writes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        Engine.Call output = Engine.calls().get(0);
        assertEquals("nativeOutput", output.name);
        assertEquals(3L, output.args[0]);
        int frames = (Integer) output.args[1];
        // At the 44100 Hz the tone check uses, 400 to 650 frames is about 9 to 15 ms; 441 frames
        // is 10 ms.
        assertTrue(frames >= 400 && frames <= 650);
        short[] written = RecordingAudioTrack.writes.get(0);
        // Stereo is interleaved, two shorts per frame: left at even indexes, right at odd.
        assertEquals(2 * frames, written.length);
        for (int i = 0; i < frames; i++) { // the engine's left tone is 440 Hz, its right 660 Hz
            // For i = 1, t ≈ 0.000142476, so left is (short) 501.2 = 501 and right (short) 751.2 =
            // 751, the cast truncating toward zero.
            double t = 2 * Math.PI * i / 44100.0;
            assertEquals((short) (8000 * Math.sin(440 * t)), written[2 * i]);
            assertEquals((short) (8000 * Math.sin(660 * t)), written[2 * i + 1]);
        }

        MyAudioTrack track = engine.m_audioTrack;
        // stop leaves the track paused rather than stopped, and play resumes it.
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        engine.stop();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        engine.play();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        // States 1 and 0 give one plug-in and one unplug call; state 2 and the broadcast without
        // the extra add none.
        plug(activity, 1, 0, 2, null);
        assertEquals(Arrays.asList("nativeHeadphonesDidPlugIn(3)", "nativeHeadphonesDidUnplug(3)"), headphoneCalls());

        // release ends the audio thread, joined for up to 5 s, and releases the track; a later
        // plug adds no call, so the count stays 2.
        engine.release();
        engine._thread.join(5000);
        assertFalse(engine._thread.isAlive());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        plug(activity, 1);
        assertEquals(2, headphoneCalls().size());
    }
}
