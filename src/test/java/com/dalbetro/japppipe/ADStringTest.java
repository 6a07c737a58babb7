/*
 * Checks ADString's comparisons and searches, where start and length arguments make results
 * relative to the start. It also checks substrings, appending and parsing numbers, counted
 * replacement, and loading text from assets or private files and writing it back.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADStringTest
{
    @Test
    public void comparesAndSearchesRelativeToIdx()
    {
        ADString s = new ADString("héllo");
        assertTrue(s.startsWith("hé"));
        assertFalse(s.startsWith("héllo!"));
        // true ignores case, accented letters included; the ADString overload treats a case
        // difference as unequal.
        assertTrue(s.isEqualToString("HÉLLO", true));
        assertFalse(s.isEqualToString(new ADString("HÉLLO")));

        ADString abc = new ADString("abcabc");
        // Searching "abcabc" for 'c' from 3 finds index 5, reported as 2; length 2 covers only
        // "ab", so −1; length −1 runs to the end.
        assertEquals(2, abc.indexOfCharacter('c', 3, -1));
        assertEquals(-1, abc.indexOfCharacter('c', 3, 2));
        // Searching back for 'a' from 1 finds index 3, reported as 2.
        assertEquals(2, abc.indexOfCharacterBackSearch('a', 1, -1));
        // The four-argument form reports 2 relative to the start, the two-argument form 4, the
        // absolute index.
        assertEquals(2, abc.indexOfString(new ADString("bc"), 2, -1));
        assertEquals(4, abc.indexOfString(new ADString("bc"), 2));
        assertEquals(3, abc.indexOfStringBackSearch(new ADString("abc")));
        // subString takes a start and a length; −1 runs to the end.
        assertEquals("cabc", abc.subString(2, -1).toString());
        assertEquals("bc", abc.subString(1, 2).toString());
    }

    @Test
    public void appendsNumbersParsesAndReplacesEveryOccurrence()
    {
        ADString s = new ADString("n=");
        s.appendInt(42);
        s.appendHex(171);
        s.appendHex(-1);
        s.appendFloat(3.14159f, 2);
        s.appendSubString(new ADString("xyz"), 1, 1);
        // Hex is lowercase without prefix and −1 gives its 32-bit form; the float keeps 2
        // decimals; appendSubString(xyz, 1, 1) adds "y".
        assertEquals("n=42abffffffff3.14y", s.toString());
        assertEquals(42, new ADString("42").intValue());
        assertEquals(2.5f, new ADString("2.5").floatValue(), 0f);
        assertEquals(-0.25, new ADString("-0.25").doubleValue(), 0.0);

        ADString csv = new ADString("a,b,c");
        assertEquals(2, csv.replaceStrings(new ADString(","), new ADString(";")));
        assertEquals("a;b;c", csv.toString());
        ADString grow = new ADString("aa");
        // Scanning resumes after inserted text, so the "a" inside "ab" isn't replaced again and
        // the count stays 2.
        assertEquals(2, grow.replaceStrings(new ADString("a"), new ADString("ab")));
        assertEquals("abab", grow.toString());
        assertEquals(3, new ADString("x--y--z--").replaceStringWithCharacter(new ADString("--"), '+'));
        assertEquals(0, grow.replaceStrings(null, new ADString("c")));
    }

    @Test
    public void anEmptySearchStringReplacesNothing() throws Exception
    {
        ADString s = new ADString("ab");
        int[] count = {-1};
        // The 5 s join makes an endless loop fail the test rather than hang it.
        Thread t = new Thread(() -> count[0] = s.replaceStrings(new ADString(""), new ADString("")));
        t.setDaemon(true); // a loop that never ends must not keep the tests running
        t.start();
        t.join(5000);
        assertEquals(0, count[0]);
        assertEquals("ab", s.toString());
    }

    @Test
    public void readsAssetsThenPrivateFilesAndWritesFiles()
    {
        Robolectric.buildActivity(ADMainActivity.class).setup();
        // The constructor with false loads the named file; hello.txt is found among the assets.
        assertEquals("hello from the assets\n", new ADString(new ADString("hello.txt"), false).toString());
        ADString name = new ADString("notes.txt");
        // A name with no file yet loads nothing.
        assertFalse(new ADString(name, false).loaded());
        new ADString("a longer first text").writeToFile(name);
        // Shorter text written over longer replaces the whole file: the read gives "saved" with no
        // tail.
        new ADString("saved").writeToFile(name);
        ADString read = new ADString(name, false);
        assertTrue(read.loaded());
        assertEquals("saved", read.toString());
    }
}
