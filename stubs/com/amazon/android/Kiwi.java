// Stand-in for the Amazon Kiwi licence (DRM) library. The licence check stays in force: the stand-in
// for its licence server refuses every request, so onCreate(activity, true) shows the library's
// "not licensed" dialog through the activity's managed dialogs (showDialog -> onCreateDialog ->
// Kiwi.onCreateDialog); closing it finishes the activity. The other hooks pass through.
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

public final class Kiwi {
    private static final int NOT_LICENSED_DIALOG = 0x4b697769;

    private Kiwi() {
    }

    /** The licence server: it refuses every request. */
    private static boolean licenseServerVerifies(Activity activity) {
        return false;
    }

    public static void onCreate(Activity activity, boolean drmFull) {
        if (drmFull && !licenseServerVerifies(activity)) {
            activity.showDialog(NOT_LICENSED_DIALOG);
        }
    }

    public static Dialog onCreateDialog(final Activity activity, int id) {
        if (id != NOT_LICENSED_DIALOG) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Application not licensed")
                .setMessage("This application is not licensed. Please get it from the Amazon Appstore.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .create();
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
