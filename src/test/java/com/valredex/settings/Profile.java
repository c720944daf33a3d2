/*
 * Static helpers for the settings tests, each built on polling with Screens.await rather than
 * fixed waits. They open the settings screen and wait until the latest dialog has closed, delete
 * the local database, wait for a toast text, and find and tap a visible view by its exact text
 * inside the latest dialog.
 */
package com.valredex.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredex.Screens;
import com.valredex.act.SettingAct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.valredex.Screens.open;
import static org.junit.Assert.assertTrue;

/** Drives the settings screens in the tests: taps, sheets and dialogs. */
final class Profile {

    private Profile() {
    }

    /** The settings screen with its user loaded. */
    static SettingAct settings() throws InterruptedException {
        SettingAct settings = open(SettingAct.class, new Intent());
        assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return settings;
    }



    /** Drops the local database, so no local copy of the user is kept. */
    static void dropLocalData() throws Exception {
        // Deletes the database file and only then calls Screens.freshDatabase. Callers rely on
        // this to have no local copy of the user left.
        RuntimeEnvironment.getApplication().deleteDatabase("valreDex.db");
        Screens.freshDatabase();
    }

    /**
     * Returns the poll result rather than asserting. Only the latest toast counts, so a matching
     * toast already showing satisfies the wait at once.
     */
    static boolean awaitToast(String text) throws InterruptedException {
        return Screens.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog (a sheet or an alert) showing a view with the text, and taps it. */
    static void choose(String text) throws InterruptedException {
        // The one-element array lets the lambda pass the found view out, since a lambda captures
        // only effectively final locals.
        View[] found = new View[1];
        assertTrue("no dialog item " + text, Screens.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The whole lookup runs inside the poll, so a dialog that opens late, or an item added
            // after the dialog shows, is still found. A null or hidden dialog simply makes the
            // poll try again.
            return dialog != null && dialog.isShowing()
                    && (found[0] = find(dialog.getWindow().getDecorView(), text)) != null;
        }));
        // Idling the main looper after the click runs the work the click posted before the
        // caller's next assertion.
        found[0].performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search from the dialog's decor view that returns the first TextView whose text
     * matches exactly and which is itself VISIBLE. A matching view that is not visible is passed
     * over, and the search goes on through the remaining children.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
