package com.valbevan.securevault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ViewModelProvider;

import com.valbevan.securevault.data.local.SVDatabase;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.initconfig.ConfigActivity;
import com.valbevan.securevault.ui.lockscreen.LockActivity;

import java.util.function.BooleanSupplier;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app from its launcher as a person would, under Robolectric. */
public final class AppDriver {
  public static final String PIN = "123456";

  private static final int[] KEYS = {
    R.id.buttonKey0, R.id.buttonKey1, R.id.buttonKey2, R.id.buttonKey3, R.id.buttonKey4,
    R.id.buttonKey5, R.id.buttonKey6, R.id.buttonKey7, R.id.buttonKey8, R.id.buttonKey9
  };

  private static ActivityController<MainActivity> main;

  private AppDriver() {}

  /** Runs the main looper until the condition holds, giving Room's threads time to answer. */
  public static void waitUntil(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
      sleep(20);
    }
  }

  /** Lets background work settle: the main looper runs a few times with pauses between. */
  public static void idle() {
    for (int i = 0; i < 10; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      sleep(20);
    }
  }

  /** Types digits on the numeric keyboard the screen shows. */
  public static void typePin(Activity activity, String pin) {
    for (char c : pin.toCharArray()) {
      activity.findViewById(KEYS[c - '0']).performClick();
    }
    idle();
  }

  /** Starts the activity that the given one last started, as Android would. */
  public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started", next);
    assertEquals(type.getName(), next.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
    idle();
    return controller;
  }

  /**
   * Forgets what an earlier test in this process left in static fields: the database instance
   * that SVDatabase keeps, and the view-model factory that lifecycle keeps with the first
   * application. Robolectric gives each test a fresh application and files.
   */
  public static void forgetDatabase() {
    try {
      java.lang.reflect.Field instance = SVDatabase.class.getDeclaredField("instance");
      instance.setAccessible(true);
      SVDatabase database = (SVDatabase) instance.get(null);
      if (database != null) database.close();
      instance.set(null, null);
      java.lang.reflect.Field factory =
          ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
      factory.setAccessible(true);
      factory.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The launcher, with the lock screen that the app lays over it. */
  public static ActivityController<LockActivity> launch() {
    forgetDatabase();
    // Android creates the app's declared providers as its process starts; Robolectric on demand.
    RuntimeEnvironment.getApplication().getContentResolver()
        .acquireContentProviderClient("com.valbevan.securevault.com.squareup.picasso").close();
    main = Robolectric.buildActivity(MainActivity.class).setup();
    return follow(main.get(), LockActivity.class);
  }

  /** The launcher's controller, from the last launch. */
  public static ActivityController<MainActivity> main() {
    return main;
  }

  /** First run: welcome, create and confirm the PIN, skip biometrics and the first secret. */
  public static MainActivity firstRun() {
    ActivityController<LockActivity> lock = launch();
    lock.get().findViewById(R.id.buttonNoContent).performClick();
    idle();
    typePin(lock.get(), PIN);
    typePin(lock.get(), PIN);
    ActivityController<ConfigActivity> config = follow(lock.get(), ConfigActivity.class);
    while (!config.get().isFinishing()) {
      config.get().findViewById(R.id.buttonSkip).performClick();
      idle();
    }
    shadowOf(lock.get()).receiveResult(shadowOf(lock.get()).getNextStartedActivityForResult().intent,
        shadowOf(config.get()).getResultCode(), null);
    config.pause().stop().destroy();
    lock.pause().stop().destroy();
    main.resume();
    idle();
    return main.get();
  }

  /** The window of the dialog fragment of the given class that the screen shows. */
  public static View dialog(FragmentActivity activity, String type) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f.getClass().getSimpleName().equals(type) && ((DialogFragment) f).getDialog() != null
          && ((DialogFragment) f).getDialog().isShowing()) {
        return ((DialogFragment) f).getDialog().getWindow().getDecorView();
      }
    }
    throw new AssertionError("no " + type + " shown");
  }

  /** The visible text view under root that shows the text, or null. */
  public static TextView findText(View root, String text) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
      return (TextView) root;
    }
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = findText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Taps the visible text, as a person would. */
  public static void click(View root, String text) {
    TextView view = findText(root, text);
    assertNotNull("no \"" + text + "\" on screen", view);
    view.performClick();
    idle();
  }

  /** The text that the view of the given id under root shows. */
  public static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  public static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Taps the icon at the end of a text box. */
  public static void tapEndIcon(View textView) {
    long now = SystemClock.uptimeMillis();
    textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, textView.getRight(), 1, 0));
    idle();
  }

  /** The texts of the screen's visible views, one a line, as a person reads them. */
  public static String visibleText(Activity activity) {
    StringBuilder out = new StringBuilder();
    collect(activity.getWindow().getDecorView(), out);
    return out.toString();
  }

  private static void collect(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
