/*
 * Runs a check-then-ask flow for runtime permissions from either a fragment or an activity. If
 * everything is already granted, the caller's onSuccessfulResult runs at once. Otherwise, if the
 * system says a rationale should be shown, a dialog offers the settings or cancel choice; if not,
 * the caller's own message is shown, and Continue asks the system with request code
 * PERMISSIONS_REQUEST. The system's answer arrives in the caller's onRequestPermissionsResult,
 * where isPermissionsAllowed can judge grantResults, and openAppSetting opens the app's settings
 * page. Below API 23 every permission counts as granted.
 */
package cl.recorrido.booking.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.File;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;

public class PermissionsService {

    /**
     * Sent with every request made here, so the caller can match it in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST = 100;

    /**
     * onSuccessfulResult only fires when the permission was already granted at check time,
     * onCancelResult comes from the settings button, and onFailResult comes from the cancel
     * buttons; the outcome of the system prompt is not reported through this interface.
     */
    public interface OnPermissionResultCallback {
        void onSuccessfulResult();
        void onCancelResult();
        void onFailResult();
    }

    public void checkAndRequestPermission(final BaseFragment fragment, final String permission,
                                          final String reqMessageForUserPermission,
                                          final String nameForUserPermission) {
        this.checkAndRequestPermission(fragment, new String[]{permission},
                reqMessageForUserPermission, nameForUserPermission);
    }

    /**
     * The fragment is cast to the callback type, so a fragment that does not implement it throws
     * ClassCastException. Requests go through fragment.requestPermissions, so the result is
     * delivered to that fragment.
     */
    public void checkAndRequestPermission(final BaseFragment fragment, final String[] permissions,
                                          final String reqMessageForUserPermission,
                                          final String nameForUserPermission) {
        final OnPermissionResultCallback callback = (OnPermissionResultCallback) fragment;
        final Activity activity = fragment.getActivity();
        // An empty array counts as not granted, so it falls through to the dialogs.
        if (this.isPermissionGranted(permissions)) {
            callback.onSuccessfulResult();
        } else {
            // True if any one permission needs a rationale, which selects the settings dialog for
            // the whole set.
            if (this.canShowRequestPermission((BaseFragment)fragment, permissions)) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.permission_disabled_msg, nameForUserPermission))
                        .setCancelable(false)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                int id) {
                                // Only reports onCancelResult and closes the dialog; opening
                                // settings is left to the callback, for example by calling
                                // openAppSetting.
                                callback.onCancelResult();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.action_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        callback.onFailResult();
                                    }
                                })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(reqMessageForUserPermission)
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_continue,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        fragment.requestPermissions(
                                                permissions,
                                                PERMISSIONS_REQUEST);

                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.action_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        callback.onFailResult();
                                    }
                                })
                        .create()
                        .show();
            }
        }
    }

    public void checkAndRequestPermission(final Activity activity, final String permission,
                                          final String reqMessageForUserPermission,
                                          final String nameForUserPermission) {
        this.checkAndRequestPermission(activity, (OnPermissionResultCallback)activity,
                permission, reqMessageForUserPermission, nameForUserPermission);
    }

    /**
     * The single-permission activity flow; the explanation dialog is delegated to
     * showPermissionDialog, which subclasses may override.
     */
    public void checkAndRequestPermission(final Activity activity, final OnPermissionResultCallback callback,
                                          final String permission,
                                          final String reqMessageForUserPermission,
                                          final String nameForUserPermission) {
        if (this.isPermissionGranted(permission)) {
            callback.onSuccessfulResult();
        } else {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again", so both cases lead to the caller's explanation dialog.
            if (this.canShowRequestPermission(activity, permission)) {
                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.permission_disabled_msg, nameForUserPermission))
                        .setCancelable(false)
                        .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                int id) {
                                callback.onCancelResult();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(R.string.action_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,final   int id) {
                                        callback.onFailResult();
                                    }
                                })
                        .create()
                        .show();
            } else {
                this.showPermissionDialog(activity, callback,
                        permission, reqMessageForUserPermission);
            }
        }
    }

    protected void showPermissionDialog(final Activity activity,
                                        final OnPermissionResultCallback callback,
                                        final String permission,
                                        final String reqMessageForUserPermission) {
        new AlertDialog.Builder(activity)
                .setMessage(reqMessageForUserPermission)
                .setCancelable(false)
                .setPositiveButton(R.string.action_continue,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Below API 23 this does nothing, but that branch is not reached
                                // there because isPermissionGranted already returns true.
                                PermissionsService.this.requestAllowPermission(activity,
                                        permission);
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(R.string.action_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                callback.onFailResult();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Requires every permission to be granted, e.g. {CAMERA granted, LOCATION denied} returns
     * false at LOCATION; an empty array returns false.
     */
    public boolean isPermissionGranted(final String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionsService.this.isPermissionGranted(permission)) {
                return false;
            }
        }
        return permissions.length>0;
    }

    /**
     * Checks the calling process or this app through PermissionChecker, which also reflects app-op
     * denials; before API 23 install-time grants apply, so this returns true.
     */
    public boolean isPermissionGranted(final String permission) {
        final Context context = RecorridoApp.getInstance();
        if (PermissionsService.this.isOsMarshmallow()) {
            final int hasWritePermission = PermissionChecker
                    .checkCallingOrSelfPermission(context,
                            permission);
            return !(hasWritePermission != PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Requires both the storage permission and an external cache directory that exists and can be
     * written.
     */
    @Deprecated
    public boolean isStoragePermissionsGranted() {
        final Context context = RecorridoApp.getInstance();
        // The external cache dir is null when shared storage is unavailable
        final File cacheDir = context.getExternalCacheDir();
        return this.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && cacheDir != null && cacheDir.canWrite();
    }

    /**
     * Asks the fragment, not the activity, so the rationale state is the one tied to that
     * fragment.
     */
    public boolean canShowRequestPermission(final BaseFragment fragment,
                                            final String[] permissions) {
        for (final String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean canShowRequestPermission(final Activity activity,
                                            final String[] permissions) {
        for (final String permission : permissions) {
            if (this.canShowRequestPermission(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only after an earlier denial without "don't ask again".
     */
    public boolean canShowRequestPermission(final Activity activity,
                                            final String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permission);
    }

    public void requestAllowPermission(final Activity activity,
                                       final String permission) {
        if (this.isOsMarshmallow()) {
            this.requestAllowPermission(activity, new String[]{permission});
        }
    }

    public void requestAllowPermission(final Activity activity,
                                       final String[] permissions) {
        if (this.isOsMarshmallow()) {
            ActivityCompat.requestPermissions(activity, permissions, PERMISSIONS_REQUEST);
        }
    }

    private boolean isOsMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Judges only grantResults: every entry must equal PERMISSION_GRANTED (0), e.g. {0, -1} gives
     * false. An empty result array also gives false.
     */
    public boolean isPermissionsAllowed(final String[] permissions,
                                        final int[] grantResults) {
        for (int i=0; i<permissions.length; i++) {
        }
        for (int i=0; i<grantResults.length; i++) {
            if (grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length>0;
    }

    /**
     * The "package:" URI opens this app's own details page, and FLAG_ACTIVITY_NEW_TASK starts
     * settings as a separate task.
     */
    public void openAppSetting(final Activity activity) {
        Intent intent = new  Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
