/*
 * Callback that receives an int result code together with the UpdateInfo it concerns.
 */
package com.android.wxf.sanjian.update;

public interface UpdateListener {

    void onUpdate(int result, UpdateInfo info);
}
