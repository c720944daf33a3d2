/*
 * Runs the app from its launcher screen under Robolectric and saves a picture of every screen it
 * reaches. The replacement server starts first. StartAct is then set up and shot. After that, the
 * loop follows each activity start in turn, building that activity from its intent and shooting
 * it. The server is stopped whether or not a screen fails.
 */
package com.valredex;

import android.app.Activity;
import android.content.Intent;

import com.valredex.act.StartAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

/**
 * The README's start command: runs the launcher activity under Robolectric against the replacement
 * server and writes a PNG of each screen it reaches into screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        ReplacementServer server = Screens.startServer();
        try {
            ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class).setup();
            System.out.println("screen: " + Screens.shoot(start.get(), "1-start"));
            // Advancing the main looper 3000 ms lets the splash's delayed routing run, so that its
            // started intent exists before the loop reads it.
            ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
            Activity current = start.get();
            Intent next;
            // Numbering starts at 2 because the splash was shot as 1. The loop ends when the
            // current screen started nothing. Each call takes the intent off the queue.
            for (int n = 2; (next = Shadows.shadowOf(current).getNextStartedActivity()) != null; n++) {
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                System.out.println("screen: " + Screens.shoot(current, n + "-" + type.getSimpleName()));
            }
        } finally {
            // In finally, so a failed build or shot still frees the server.
            server.stop();
        }
    }
}
