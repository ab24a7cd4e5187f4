package com.valbevan.securevault;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.lockscreen.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher comes up with the lock screen laid over it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsTheLockScreensWelcome() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());

    LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
    String screen = visibleText(lock);
    System.out.println("First screen:\n" + screen);
    TextView title = lock.findViewById(R.id.tvNoContentTitle);
    assertEquals(lock.getString(R.string.no_content_splash_title), title.getText().toString());
  }

  /** The texts of the screen's visible views, one a line, as a person reads them. */
  static String visibleText(AppCompatActivity activity) {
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
}
