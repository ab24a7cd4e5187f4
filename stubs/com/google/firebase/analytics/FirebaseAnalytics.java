/*
 * Stand-in for Firebase Analytics, which reports to a Firebase project that can't be had here.
 * Only the members the app calls; events go to the device log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
  public static FirebaseAnalytics getInstance(Context context) {
    return new FirebaseAnalytics();
  }

  public void logEvent(String name, Bundle params) {
    Log.i("Analytics", name + " " + params);
  }

  public static class Event {
    public static final String LOGIN = "login";
  }

  public static class Param {
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_NAME = "item_name";
    public static final String CONTENT_TYPE = "content_type";
  }
}
