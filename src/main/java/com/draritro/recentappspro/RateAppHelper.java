/*
 * Counts app launches in myApplication.preferences and, from the fifth launch on, asks the user to
 * rate the app in the market, unless "dontshowagain" is set. showRateDialog reads the default
 * shared preferences itself and returns at once if "isRateclicked" is already true. Its rate
 * button sets that flag and opens the market page. Its remind-me button resets "launch_count" to
 * 0, so five more launches must pass before the dialog can appear again.
 */
package com.draritro.recentappspro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class RateAppHelper {

    public static void checkRatePrompt(Context context) {
        SharedPreferences prefs = myApplication.preferences;
        //CHECK WHETHER USER HAS DECIDED NOT TO BE PROMPTED AGAIN
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet, so the current time becomes the
        // first-launch date.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt from the fifth launch on
        if (launch_count >= 5) {
            // The first-launch date is either read from storage or set to now just above, so this
            // holds unless the system clock has moved back since that date.
            if (System.currentTimeMillis() >= date_firstLaunch) {
                showRateDialog(context, editor);
            }
        }
        // The dialog does not block, so the new count and date are committed here, right after it
        // is shown. A later remind-me tap writes 0 through its own editor.
        editor.commit();
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean("isRateclicked", false)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //Dialog title
        builder.setTitle(context.getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);

        // Dialog message
        builder.setMessage(context.getString(R.string.txt_ReviewDesc));

        // BUTTONS
        builder.setPositiveButton(context.getString(R.string.txt_Review), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The market: scheme with this app's own package name opens its store page in any
                // app that handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The flag is set before the launch is tried, so the prompt stays off even when no
                // market app exists and only the toast below appears.
                prefs.edit().putBoolean("isRateclicked", true).commit();
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.txt_MarketNA), android.widget.Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.txt_RemindMe), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // RESET CYCLE
                prefs.edit().putLong("launch_count", 0).commit();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
