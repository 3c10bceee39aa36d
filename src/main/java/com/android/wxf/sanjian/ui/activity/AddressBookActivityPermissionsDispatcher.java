/*
 * Runs the CALL_PHONE permission flow for AddressBookActivity. If the permission is held,
 * callPhoneWithPermissionCheck dials at once. Otherwise it stores a pending request and either
 * shows the rationale or asks the system. onRequestPermissionsResult then grants the request or
 * reports the refusal, and clears the pending request.
 */
package com.android.wxf.sanjian.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AddressBookActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; results for any other code are ignored
   * here.
   */
  private static final int REQUEST_CALLPHONE = 0;

  private static final String[] PERMISSION_CALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private AddressBookActivityPermissionsDispatcher() {
  }

  static void callPhoneWithPermissionCheck(AddressBookActivity target, String phone) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALLPHONE)) {
      target.callPhone(phone);
    } else {
      // The pending request keeps the phone number so it can be dialed after the user answers.
      PENDING_CALLPHONE = new AddressBookActivityCallPhonePermissionRequest(target, phone);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
        target.showWhy(PENDING_CALLPHONE);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
      }
    }
  }

  /**
   * Static, so only one pending call exists at a time; a newer check overwrites an older one.
   */
  private static GrantableRequest PENDING_CALLPHONE;

  static void onRequestPermissionsResult(AddressBookActivity target, int requestCode,
      int[] grantResults) {
    if (requestCode == REQUEST_CALLPHONE) {
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_CALLPHONE != null) {
          PENDING_CALLPHONE.grant();
        }
      } else {
        // A refusal with no rationale due is treated as "never ask again".
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALLPHONE)) {
          target.notAsk();
        } else {
          target.denied();
        }
      }
      // Cleared after any result for this code, so a later grant cannot replay an old number.
      PENDING_CALLPHONE = null;
    }
  }

  private static final class AddressBookActivityCallPhonePermissionRequest implements GrantableRequest {
    /**
     * Weak, so a pending request held in the static field does not keep a finished activity alive;
     * each action does nothing once the activity is gone.
     */
    private final WeakReference<AddressBookActivity> weakTarget;

    private final String phone;

    private AddressBookActivityCallPhonePermissionRequest(AddressBookActivity target, String phone) {
      this.weakTarget = new WeakReference<AddressBookActivity>(target);
      this.phone = phone;
    }

    @Override
    public void proceed() {
      AddressBookActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CALLPHONE, REQUEST_CALLPHONE);
    }

    @Override
    public void cancel() {
      AddressBookActivity target = weakTarget.get();
      if (target == null) return;
      target.denied();
    }

    @Override
    public void grant() {
      AddressBookActivity target = weakTarget.get();
      if (target == null) return;
      target.callPhone(phone);
    }
  }
}
