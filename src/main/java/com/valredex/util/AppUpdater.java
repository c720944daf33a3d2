/*
 * Holds the offered update in static fields shared by the whole process and shows it in a dialog.
 * The fields must be filled before showUpdateDialog: updateMessage is read when the dialog is
 * built and downloadUrl when the button is pressed.
 */
package com.valredex.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valredex.R;
import com.valredex.util.DialogUtils.AlertDialog;

/**
 * The update the server last offered (ProjectListAct fills it from the upgrade check) and the
 * dialog that offers it.
 */
public class AppUpdater {

    /**
     * Set alongside the other two fields; showUpdateDialog itself does not check it.
     */
    public static boolean updateAvailable;
    public static String updateMessage;
    /** Where the new version is downloaded: opened in the browser. */
    public static String downloadUrl;

    private AppUpdater() {}

    /**
     * Shows updateMessage with an update button that opens downloadUrl in the browser. A forced
     * update has no "later" button and cannot be cancelled, and the screen closes once the
     * browser is opened.
     */
    public static void showUpdateDialog(final Activity activity, final boolean force) {
        AlertDialog dialog = new AlertDialog(activity).build()
                .setTitle(activity.getString(R.string.update_str_title))
                .setMessage(updateMessage)
                .setCancelable(!force)
                .setCanceledOnTouchOutside(!force)
                .setPositiveButton(activity.getString(R.string.update_btn_now), new AlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v, String content) {
                        // downloadUrl is read at click time, so a value set after the dialog is
                        // shown is still used.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        if (force) {
                            // After a forced update the calling screen closes behind the browser,
                            // so coming back does not land on it.
                            activity.finish();
                        }
                    }
                });
        if (!force) {
            // The later button's listener does nothing of its own.
            dialog.setNegativeButton(activity.getString(R.string.update_btn_later), new AlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v, String content) {
                }
            });
        }
        dialog.show();
    }
}
