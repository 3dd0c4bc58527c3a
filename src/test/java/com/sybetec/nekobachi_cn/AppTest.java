/*
 * Robolectric tests of the launch path: StartActivity unpacks the game data and the OBB on first
 * run, stores success as the boolean "state" in the "ccdata" preferences, then starts
 * WelcomeActivity, whose CountDownView splash starts UnityPlayerActivity. The stored flag is what
 * makes StartActivity skip the unpack and its ProgressDialog on later runs. Tests that wait on the
 * unpack use Robo.idleUntil, which idles the main looper in 10 ms steps until the activity is
 * finishing. Started intents are read through the shadow, which removes each one as it is read.
 */
package com.sybetec.nekobachi_cn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.sybetec.nekobachi_cn.m0.app.StartActivity;
import com.sybetec.nekobachi_cn.m0.app.WelcomeActivity;
import com.sybetec.nekobachi_cn.m0.view.CountDownView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run unpack and the splash. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PACKAGE = "com.sybetec.nekobachi_cn";

    @Test
    public void firstRunUnpacksBothArchivesThenOpensWelcome() throws Exception {
        // The data entry goes under the app's internal files folder, and the OBB under external
        // storage's Android/obb/<package>.
        File data = new File("/data/data/" + PACKAGE + "/files/gamedata.txt");
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.1.obb");
        // Deleting the data file first means the later isFile check proves this run wrote it; the
        // result is ignored, so a missing file is fine.
        data.delete();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The progress dialog is already showing right after setup, while the unpack is still
        // running.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Robo.idleUntil(start::isFinishing);

        assertTrue(data.isFile());
        assertTrue(obb.isFile());
        assertTrue(start.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpackErrorLeavesTheFlagUnsetSoTheNextRunUnpacksAgain() throws Exception {
        File files = new File("/data/data/" + PACKAGE + "/files");
        // The file must go first, because File.delete removes a folder only when it is empty.
        new File(files, "gamedata.txt").delete();
        files.delete();
        assertTrue(files.createNewFile()); // a file where the folder goes: the data entry can't be written

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Robo.idleUntil(start::isFinishing);
        // With a default of true this passes only if false was stored, so a failed unpack has to
        // write the flag as false.
        assertFalse(start.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", true));
        // Even after a failure it still moves on to the splash.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // With the blocking file gone and the flag still false, a fresh StartActivity unpacks
        // again.
        files.delete();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Robo.idleUntil(start::isFinishing);
        assertTrue(new File(files, "gamedata.txt").isFile());
        assertTrue(start.getSharedPreferences("ccdata", Context.MODE_PRIVATE).getBoolean("state", false));
    }

    @Test
    public void withTheFlagSetItGoesStraightOn() {
        // commit writes synchronously, so the flag is in place before StartActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ccdata", Context.MODE_PRIVATE).edit().putBoolean("state", true).commit();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        // No idling is needed here: with the flag set, setup alone already finishes the activity.
        assertTrue(start.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashCountsDownIntoTheGame() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CountDownView countDown = countDown(welcome);
        // One tick per second: 3s at start, 2s after one second, then 0s and the game start after
        // three.
        assertEquals("3s", countDown.getText().toString());
        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2s", countDown.getText().toString());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("0s", countDown.getText().toString());
        assertTrue(welcome.isFinishing());
        assertGame(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aTapEndsTheSplashAtOnce() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        countDown(welcome).performClick();

        assertTrue(welcome.isFinishing());
        assertGame(shadowOf(welcome).getNextStartedActivity());
        shadowOf(welcome.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("the pending ticks start the game once more", shadowOf(welcome).getNextStartedActivity());
    }

    private static CountDownView countDown(WelcomeActivity welcome) {
        ViewGroup content = welcome.findViewById(android.R.id.content);
        // This depends on the layout: the content view's first child is a ViewGroup whose first
        // child is the countdown.
        return (CountDownView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void assertGame(Intent intent) {
        assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
    }
}
