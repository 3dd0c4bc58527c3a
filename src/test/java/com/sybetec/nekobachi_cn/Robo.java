package com.sybetec.nekobachi_cn;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the game's screen, the pay server, and waiting on the plug-ins' threads. */
public class Robo {
    /** Starts the game's activity, as the splash does, and forgets the plug-ins' instances of an earlier run. */
    public static UnityPlayerActivity startGame(Class<?>... plugins) throws Exception {
        for (Class<?> plugin : plugins) {
            java.lang.reflect.Field instance = plugin.getDeclaredField("Instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return (UnityPlayerActivity) UnityPlayer.currentActivity;
    }

    /** The pay server stand-in, selling coin60 at 6.00 and noads at 12.00. */
    public static PayServer payServer() throws IOException {
        Map<String, String> prices = new HashMap<String, String>();
        prices.put("coin60", "6.00");
        prices.put("noads", "12.00");
        return new PayServer(prices);
    }

    /** Runs the main looper until the condition holds, while the plug-ins' threads talk to the server. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The messages sent to the game's scripts, as "object.method: message". */
    public static List<String> unity() {
        return logs("Unity");
    }

    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for the count-th message to the game's scripts and returns it. */
    public static String unityMessage(int count) throws InterruptedException {
        idleUntil(() -> unity().size() >= count);
        return unity().get(count - 1);
    }
}
