/*
 * Two one-line UI helpers: a short toast on any Context, and an alert dialog that needs an
 * Activity to attach to.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a title, a message and one button that closes it.
     */
    public static void createPopWindow(Activity activity, String title, String buttonText, String message) {
        // A null button listener means a press only dismisses the dialog. show() builds and
        // displays the dialog at once, so this runs on the UI thread like any other view work.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }
}
