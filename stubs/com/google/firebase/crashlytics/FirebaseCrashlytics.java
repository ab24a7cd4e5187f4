/*
 * Stand-in for Firebase Crashlytics, which reports to a Firebase project that can't be had here.
 * Only the members the app calls; log messages go to the device log instead of a crash report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void log(String message) {
    Log.i("Crashlytics", message);
  }
}
