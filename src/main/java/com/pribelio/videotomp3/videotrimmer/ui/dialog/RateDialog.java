/*
 * Holds two independent pieces. A static counter in AppPreferences is incremented by
 * increaseResultCount. An instance shows a rate-now or later AlertDialog whose positive button
 * leads to the app's store page. Nothing in this class reads the counter or decides when the
 * dialog appears.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;

/**
 * Asks the user to rate the app; yes opens its store page.
 */
public class RateDialog {
    /**
     * Preference key of the number of result screens shown.
     */
    public static final String KEY_RESULT_COUNT = "rate_result_count";

    private final Context context;

    public RateDialog(Context context) {
        this.context = context;
    }

    public static void increaseResultCount() {
        AppPreferences preferences = AppPreferences.getInstance();
        // Reads, then writes back one more. The read starts from 0 when the key is absent, so the
        // first call stores 1.
        preferences.putLong(KEY_RESULT_COUNT, preferences.getLong(KEY_RESULT_COUNT, 0L) + 1);
    }

    public void show() {
        // The later button has no handler, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.browse_rate_title)
                .setMessage(R.string.browse_rate_message)
                .setPositiveButton(R.string.browse_rate_now, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.browse_rate_later, null)
                .show();
    }

    /**
     * Opens the store app, or the store's web page when no store app is installed.
     */
    private void openStorePage() {
        String packageName = context.getPackageName();
        try {
            // The market scheme is handled by a store app. When no activity resolves it,
            // startActivity throws ActivityNotFoundException, and the web URL for the same package
            // is tried instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
