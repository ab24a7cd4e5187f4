/*
 * Launches the app through AppDriver and checks that the lock screen's welcome title shows the
 * splash title string; the visible text is printed to the test output so the screen can be read
 * there.
 */
package com.valbevan.securevault;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.valbevan.securevault.ui.lockscreen.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher comes up with the lock screen laid over it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsTheLockScreensWelcome() {
    LockActivity lock = AppDriver.launch().get();
    String screen = AppDriver.visibleText(lock);
    System.out.println("First screen:\n" + screen);
    TextView title = lock.findViewById(R.id.tvNoContentTitle);
    assertEquals(lock.getString(R.string.no_content_splash_title), title.getText().toString());
  }
}
