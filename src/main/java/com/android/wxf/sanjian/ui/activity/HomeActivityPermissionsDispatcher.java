/*
 * Routes the storage-permission check for HomeActivity.goUpdate. It runs the update when both
 * permissions are held, shows the activity's rationale, or asks the system with request code 1.
 * The answer is matched by that code and sent to goUpdate, notAsk2 or denied2.
 */
package com.android.wxf.sanjian.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
    private static final String[] PERMISSION_GOUPDATE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_GOUPDATE = 1;

    private HomeActivityPermissionsDispatcher() {
    }

    static void goUpdateWithPermissionCheck(HomeActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_GOUPDATE)) {
            target.goUpdate();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
            target.showWhy2(new HomeActivityGoUpdatePermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
        }
    }

    static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_GOUPDATE:
            // A denial with no rationale left means the user chose never to be asked again.
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.goUpdate();
            } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GOUPDATE)) {
                target.notAsk2();
            } else {
                target.denied2();
            }
        // Any other request code is ignored.
        default:
        }
    }

    private static final class HomeActivityGoUpdatePermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale dialog does not keep a finished activity alive; both
         * methods return without action once it is collected.
         */
        private final WeakReference<HomeActivity> weakTarget;

        private HomeActivityGoUpdatePermissionRequest(HomeActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            HomeActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, HomeActivityPermissionsDispatcher.PERMISSION_GOUPDATE, REQUEST_GOUPDATE);
        }

        public void cancel() {
            HomeActivity target = this.weakTarget.get();
            if(target == null) {
                return;
            }

            target.denied2();
        }
    }
}
