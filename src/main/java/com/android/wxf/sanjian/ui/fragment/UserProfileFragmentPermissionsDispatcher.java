/*
 * Puts pickPhotoDialog behind the camera and storage permissions and routes the system's answer
 * back to the fragment. pickPhotoDialogWithPermissionCheck opens the dialog at once, shows the
 * rationale holding a pending request, or asks the system directly. The fragment must forward its
 * onRequestPermissionsResult here for the answer to reach pickPhotoDialog, notAsk or denied.
 */
package com.android.wxf.sanjian.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserProfileFragmentPermissionsDispatcher {
    /**
     * Tags this request so onRequestPermissionsResult can recognize it; other codes fall through
     * the switch.
     */
    private static final int REQUEST_PICKPHOTODIALOG = 3;

    private static final String[] PERMISSION_PICKPHOTODIALOG = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private UserProfileFragmentPermissionsDispatcher() {
    }

    static void pickPhotoDialogWithPermissionCheck(UserProfileFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKPHOTODIALOG)) {
            target.pickPhotoDialog();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
                target.showWhy(new UserProfileFragmentPickPhotoDialogPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
            }
        }
    }

    static void onRequestPermissionsResult(UserProfileFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PICKPHOTODIALOG:
                // Every entry must be granted, so refusing any one of the three counts as a
                // denial.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickPhotoDialog();
                } else {
                    // After a refusal, a false rationale flag means the user chose never to be
                    // asked again, so notAsk runs; otherwise denied runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PICKPHOTODIALOG)) {
                        target.notAsk();
                    } else {
                        target.denied();
                    }
                }
                break;
        }
    }

    private static final class UserProfileFragmentPickPhotoDialogPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale dialog does not keep the fragment alive; proceed and
         * cancel do nothing once the fragment is gone.
         */
        private final WeakReference<UserProfileFragment> weakTarget;

        private UserProfileFragmentPickPhotoDialogPermissionRequest(UserProfileFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            UserProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_PICKPHOTODIALOG, REQUEST_PICKPHOTODIALOG);
        }

        @Override
        public void cancel() {
            UserProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.denied();
        }
    }
}
