/*
 * Shows AppCompat alert dialogs whose single OK button only closes them. The fixed service-error
 * text is the message HistoryTest checks for.
 */
package com.beldelor.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class UIUtil {

    public static void showError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void showServiceError(Context context) {
        showError(context, "Could not reach the LearnPortal servers. Please check your connection and try again.");
    }
}
