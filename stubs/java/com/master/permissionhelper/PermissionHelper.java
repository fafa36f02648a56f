// Stand-in for PermissionHelper (com.master.permissionhelper, not served): asks for runtime
// permissions through the fragment and reports the outcome to a callback.
package com.master.permissionhelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public interface PermissionCallback {
        void onPermissionGranted();

        void onIndividualPermissionGranted(String[] grantedPermission);

        void onPermissionDenied();

        void onPermissionDeniedBySystem();
    }

    private final Fragment mFragment;
    private final String[] mPermissions;
    private final int mRequestCode;
    private PermissionCallback mCallback;

    public PermissionHelper(Fragment fragment, String[] permissions, int requestCode) {
        mFragment = fragment;
        mPermissions = permissions;
        mRequestCode = requestCode;
    }

    public void request(PermissionCallback callback) {
        mCallback = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mFragment.requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            mFragment.requestPermissions(missing.toArray(new String[0]), mRequestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty() && denied.isEmpty()) {
            mCallback.onPermissionGranted();
        } else if (!granted.isEmpty()) {
            mCallback.onIndividualPermissionGranted(granted.toArray(new String[0]));
        } else {
            // Without a rationale to show, the system no longer asks ("don't ask again").
            boolean blocked = !denied.isEmpty();
            for (String permission : denied) {
                blocked &= !mFragment.shouldShowRequestPermissionRationale(permission);
            }
            if (blocked) {
                mCallback.onPermissionDeniedBySystem();
            } else {
                mCallback.onPermissionDenied();
            }
        }
    }

    public void openAppDetailsActivity() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mFragment.requireContext().getPackageName(), null));
        mFragment.startActivity(intent);
    }
}
