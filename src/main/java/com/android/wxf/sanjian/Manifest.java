/*
 * Holds the app's custom permission name string for JPush messages.
 */
package com.android.wxf.sanjian;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.android.wxf.sanjian.permission.JPUSH_MESSAGE";
  }
}
