/*
 * Wraps Android runtime-permission checks so callers can test, request and explain permissions
 * with one call each. Below API 23 every check reports success and no request is made, since
 * permissions are granted at install there. requestPermissionsWithCode asks only for the
 * permissions still missing, and its false result tells the caller that an asynchronous request
 * was started. When the user has refused, showSettingsDialog can show a dialog fragment that sends
 * the user to the app's system settings page.
 */
package jp.obtenor.app.cocoppa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;

public class PermissionUtil {

    /**
     * Uses request code 0, so its results cannot be told apart from other code-0 requests in
     * onRequestPermissionsResult.
     */
    public static boolean requestPermissions(@NonNull Context context, @NonNull String... permissions) {
        return requestPermissionsWithCode(context, 0, permissions);
    }

    /**
     * Returns true when nothing has to be asked for; false means a system prompt was launched and
     * the answer arrives later in the Activity's onRequestPermissionsResult with the given code.
     * The context must be an Activity, because it is cast for ActivityCompat.requestPermissions.
     */
    public static boolean requestPermissionsWithCode(@NonNull Context context, int code, @NonNull String... permissions) {
        boolean granted = true;
        List<String> requestPermissions = new ArrayList<>();

        // Filters out permissions already granted, so the prompt lists only the missing ones; for
        // example, asking for CAMERA and READ_EXTERNAL_STORAGE with CAMERA already granted
        // requests just READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions.add(p);
                }
            }
            if (requestPermissions.size() > 0) {
                granted = false;
                String[] permissionStrings = new String[requestPermissions.size()];
                requestPermissions.toArray(permissionStrings);
                ActivityCompat.requestPermissions((Activity) context, permissionStrings, code);
            }
        }
        return granted;
    }

    /**
     * Stops at the first missing permission and returns false; an empty list, or any device below
     * API 23, yields true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    /**
     * Below API 23 the result is always true.
     */
    public static boolean shouldShowRationale(@NonNull Activity activity, @NonNull String permission) {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = activity.shouldShowRequestPermissionRationale(permission);
        }
        return granted;
    }

    public static void showSettingsDialog(FragmentManager fm, String permissionName) {
        PermissionSettingsDialog dialog = PermissionSettingsDialog.newInstance(permissionName);
        dialog.show(fm, "RuntimePermissionApplicationSettingsDialogFragment");
    }

    public static class PermissionSettingsDialog extends DialogFragment {
        /**
         * Stores the name in the fragment arguments rather than in a field, so it is still there
         * when the system recreates the dialog.
         */
        public static PermissionSettingsDialog newInstance(@NonNull String permissionName) {
            PermissionSettingsDialog dialog = new PermissionSettingsDialog();
            Bundle args = new Bundle();
            args.putString("permissionName", permissionName);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message is the permission name followed directly by a localized string, with no
            // separator added here.
            String permissionName = getArguments().getString("permissionName");
            return new AlertDialog.Builder(getActivity())
                    .setMessage(permissionName + getString(R.string.use_denied_message_app_settings))
                    .setPositiveButton(getString(R.string.use_denied_app_settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                    // Navigate to AppInfo
                                    Intent intent = new Intent(
                                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + getActivity().getPackageName()));
                                    // The settings screen is started in a task of its own.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(intent);
                                }
                            })
                    .create();
        }
    }
}
