/*
 * Drives the lock screen, the first-run setup, the PIN change and the biometric setting under
 * Robolectric. Each test launches a LockActivity over the main launcher through AppDriver.launch.
 * Robolectric does not reorder activities by itself, so launch, back and relaunch replay Android's
 * lifecycle order by hand, and results are delivered with receiveResult. unlocked waits for the
 * lock screen to finish, brings the launcher back, and checks that a screen built afterwards gets
 * no new lock. Biometric availability is set on ShadowBiometricManager before a launch, and
 * prompts are answered through ShadowBiometricPrompt.
 */
package com.valbevan.securevault.lockscreen;

import static com.valbevan.securevault.AppDriver.PIN;
import static com.valbevan.securevault.AppDriver.follow;
import static com.valbevan.securevault.AppDriver.idle;
import static com.valbevan.securevault.AppDriver.typePin;
import static com.valbevan.securevault.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.valbevan.securevault.AppDriver;
import com.valbevan.securevault.R;
import com.valbevan.securevault.data.local.entity.Authentication;
import com.valbevan.securevault.ui.changepassword.ChangePasswordActivity;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity;
import com.valbevan.securevault.ui.initconfig.ConfigActivity;
import com.valbevan.securevault.ui.lockscreen.LockActivity;
import com.valbevan.securevault.viewmodel.AuthViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** The lock screen, the first run, the PIN change and the biometric setting, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
  /**
   * A PIN different from AppDriver.PIN. It serves both as the wrong PIN and as the replacement
   * PIN.
   */
  private static final String NEW_PIN = "654321";
  /**
   * The credential stored by passwordAccount instead of a PIN.
   */
  private static final String PASSWORD = "secret1";
  private static final int USER_CANCELED = 10; // BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED

  @Test
  public void firstRunCreatesThePinAndOpensTheEditorOnce() {
    biometrics(true);
    ActivityController<LockActivity> lock = launch();
    click(lock.get(), R.id.buttonNoContent);
    // The first entry creates the PIN. A different second entry is refused as a mismatch, and the
    // next entry confirms the PIN.
    typePin(lock.get(), PIN);
    typePin(lock.get(), NEW_PIN);
    assertShows(lock.get(), R.string.confirm_pin_error);
    typePin(lock.get(), PIN);
    ActivityController<ConfigActivity> config = follow(lock.get(), ConfigActivity.class);
    // The lock screen stops under the config screen, as it would on a device.
    lock.pause().stop();
    // The biometric step is offered because biometrics(true) ran before the launch.
    assertShows(config.get(), R.string.no_content_enable_biometric_title);
    click(config.get(), R.id.buttonSkip);
    assertShows(config.get(), R.string.no_content_first_secret_title);
    click(config.get(), R.id.buttonNoContent);
    // Choosing the first-secret option starts the editor, and that is the only screen started.
    assertEquals(List.of(EditPasswordActivity.class.getName()), finishConfig(lock, config));
    AppDriver.main().pause().resume();
    idle();
    // Resuming the launcher again starts nothing, so the editor opens only once.
    assertNull(shadowOf(AppDriver.main().get()).getNextStartedActivity());
  }

  @Test
  public void pinUnlocksAndAWrongPinShowsTheErrorAndVibrates() {
    AppDriver.firstRun();
    ActivityController<LockActivity> lock = relaunch();
    typePin(lock.get(), NEW_PIN);
    waitUntil(() -> shows(lock.get(), R.string.wrong_pin));
    // A wrong PIN vibrates for 300 ms.
    assertEquals(300, vibrator().getMilliseconds());
    typePin(lock.get(), PIN);
    unlocked(lock);

    // Back from the background the app is locked again; a new lock screen is laid over it.
    AppDriver.main().pause().stop().restart().resume();
    // The restarted launcher starts a fresh lock screen.
    assertStarted(AppDriver.main().get(), LockActivity.class);
  }

  @Test
  public void passwordFromAnOlderVersionUnlocks() {
    ActivityController<LockActivity> lock = passwordAccount();
    LockActivity screen = lock.get();
    EditText password = screen.findViewById(R.id.etPassword);
    password.setText("abc");
    // Three characters keep login disabled; login below asserts that four characters enable it.
    assertFalse(screen.findViewById(R.id.buttonLogin).isEnabled());
    login(screen, "abcd");
    waitUntil(() -> screen.findViewById(R.id.tvError).getVisibility() == View.VISIBLE);
    // A wrong password clears the box.
    assertEquals("", password.getText().toString());
    assertEquals(300, vibrator().getMilliseconds());
    login(screen, PASSWORD);
    unlocked(lock);
  }

  @Test
  public void biometricsUnlockAndCancelFallsBackToThePin() {
    firstRunWithBiometrics();
    ActivityController<LockActivity> lock = relaunch();
    // With biometrics enabled, the prompt opens as soon as the lock screen appears.
    assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(USER_CANCELED, "Cancelled");
    // Cancelling the prompt swaps in the PIN keypad, which is waited for by its view.
    waitUntil(() -> lock.get().findViewById(R.id.svNumericKeyboard) != null);
    // The biometric button on the keypad opens the prompt again.
    click(lock.get(), R.id.llBiometric);
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    unlocked(lock);

    ActivityController<LockActivity> again = relaunch();
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    unlocked(again);
  }

  @Test
  public void forgotPinRecoversWithBiometricsAndANewPin() {
    firstRunWithBiometrics();
    ActivityController<LockActivity> lock = relaunch();
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(USER_CANCELED, "Cancelled");
    waitUntil(() -> lock.get().findViewById(R.id.svNumericKeyboard) != null);
    // Forgot PIN leads to the change screen, which first asks for biometric proof.
    click(lock.get(), R.id.tvForgotPassword);
    ActivityController<ChangePasswordActivity> cancelled =
        follow(lock.get(), ChangePasswordActivity.class);
    lock.pause().stop();
    click(cancelled.get(), R.id.buttonNoContent);
    // Cancelling the prompt there finishes the change screen with the PIN unchanged.
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(USER_CANCELED, "Cancelled");
    waitUntil(cancelled.get()::isFinishing);
    back(cancelled, lock);

    click(lock.get(), R.id.tvForgotPassword);
    ActivityController<ChangePasswordActivity> change =
        follow(lock.get(), ChangePasswordActivity.class);
    lock.pause().stop();
    click(change.get(), R.id.buttonNoContent);
    // A successful prompt moves straight to entering the new PIN twice.
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    waitUntil(() -> change.get().findViewById(R.id.svNumericKeyboard) != null);
    typePin(change.get(), NEW_PIN);
    typePin(change.get(), NEW_PIN);
    assertTrue(change.get().isFinishing());
    back(change, lock);

    // The old PIN is now wrong, and only the new one unlocks.
    typePin(lock.get(), PIN);
    waitUntil(() -> shows(lock.get(), R.string.wrong_pin));
    typePin(lock.get(), NEW_PIN);
    unlocked(lock);
  }

  @Test
  public void changePinInSettings() {
    biometrics(true);
    AppDriver.firstRun();
    ActivityController<ChangePasswordActivity> change = openChangePin();
    ChangePasswordActivity screen = change.get();
    // The prompt opens at once; cancelled, the current PIN is asked for.
    waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    ShadowBiometricPrompt.authenticateCurrentSessionWithError(USER_CANCELED, "Cancelled");
    idle();
    typePin(screen, NEW_PIN);
    waitUntil(() -> shows(screen, R.string.wrong_pin));
    typePin(screen, PIN);
    waitUntil(() -> shows(screen, R.string.newMasterPassword));
    typePin(screen, PIN);
    // A new PIN equal to the current one is refused.
    assertShows(screen, R.string.same_pin_error);
    typePin(screen, NEW_PIN);
    // A confirmation that differs from the new PIN is refused, and the next entry becomes the
    // confirmation.
    typePin(screen, PIN);
    assertShows(screen, R.string.confirm_pin_error);
    typePin(screen, NEW_PIN);
    assertTrue(screen.isFinishing());
    assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.password_changed), R.id.text));
    back(change, AppDriver.main());

    ActivityController<LockActivity> lock = relaunch();
    typePin(lock.get(), PIN);
    waitUntil(() -> shows(lock.get(), R.string.wrong_pin));
    typePin(lock.get(), NEW_PIN);
    unlocked(lock);

    // Back to the first PIN: one used before is refused, and the screen stays.
    ActivityController<ChangePasswordActivity> again = openChangePin();
    waitUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    waitUntil(() -> shows(again.get(), R.string.newMasterPassword));
    typePin(again.get(), PIN);
    typePin(again.get(), PIN);
    // Returning to a PIN that was used before is refused, and the screen stays open.
    assertShows(again.get(), R.string.pin_used_before_error);
    assertFalse(again.get().isFinishing());
    back(again, AppDriver.main());
    ActivityController<LockActivity> next = relaunch();
    typePin(next.get(), NEW_PIN);
    unlocked(next);
  }

  @Test
  public void changePinWithTheCurrentPassword() {
    ActivityController<LockActivity> lock = passwordAccount();
    login(lock.get(), PASSWORD);
    unlocked(lock);
    ActivityController<ChangePasswordActivity> change = openChangePin();
    ChangePasswordActivity screen = change.get();
    // With biometrics off, the change screen for a password account asks for the current password
    // instead of showing a prompt.
    waitUntil(() -> screen.findViewById(R.id.etPassword) != null);
    login(screen, "abcd");
    waitUntil(() -> screen.findViewById(R.id.tvError).getVisibility() == View.VISIBLE);
    login(screen, PASSWORD);
    waitUntil(() -> shows(screen, R.string.newMasterPassword));
    typePin(screen, NEW_PIN);
    typePin(screen, NEW_PIN);
    assertTrue(screen.isFinishing());
    back(change, AppDriver.main());

    ActivityController<LockActivity> again = relaunch();
    typePin(again.get(), NEW_PIN);
    unlocked(again);
  }

  @Test
  public void biometricCheckboxInSettings() {
    biometrics(true);
    MainActivity main = AppDriver.firstRun();
    click(main, R.id.llSettings);
    CheckBox box = main.findViewById(R.id.cbToggleBiometric);
    // The setting is shown when biometrics are available, and it starts unchecked after a first
    // run that skipped it.
    assertTrue(box.isShown());
    assertFalse(box.isChecked());
    // Ticking the box enables the prompt on the next launch.
    box.performClick();
    ActivityController<LockActivity> lock = relaunch();
    assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    unlocked(lock);

    main = AppDriver.main().get();
    click(main, R.id.llSettings);
    box = main.findViewById(R.id.cbToggleBiometric);
    assertTrue(box.isChecked());
    box.performClick();
    lock = relaunch();
    // Once the box is unticked, no prompt opens and the PIN is asked for instead.
    assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    typePin(lock.get(), PIN);
    unlocked(lock);

    biometrics(false);
    lock = relaunch();
    typePin(lock.get(), PIN);
    unlocked(lock);
    main = AppDriver.main().get();
    click(main, R.id.llSettings);
    // When the device reports no biometrics, the setting is hidden.
    assertFalse(main.findViewById(R.id.cbToggleBiometric).isShown());
  }

  /** First run with biometrics offered and enabled, skipping the first secret. */
  private static void firstRunWithBiometrics() {
    biometrics(true);
    ActivityController<LockActivity> lock = launch();
    click(lock.get(), R.id.buttonNoContent);
    typePin(lock.get(), PIN);
    typePin(lock.get(), PIN);
    ActivityController<ConfigActivity> config = follow(lock.get(), ConfigActivity.class);
    lock.pause().stop();
    // On the biometric step this button turns biometrics on, and the prompt answered below
    // confirms it.
    click(config.get(), R.id.buttonNoContent);
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
    waitUntil(() -> shows(config.get(), R.string.no_content_first_secret_title));
    click(config.get(), R.id.buttonSkip);
    finishConfig(lock, config);
  }

  /**
   * Replays the return from config to the lock screen in Android's order: config pauses, the lock
   * screen restarts and receives config's result code against its pending request, the lock screen
   * resumes, and config stops.
   */
  private static List<String> finishConfig(
      ActivityController<LockActivity> lock, ActivityController<ConfigActivity> config) {
    assertTrue(config.get().isFinishing());
    config.pause();
    lock.restart();
    // Reading the pending for-result request consumes it, so it is read only once.
    shadowOf(lock.get()).receiveResult(
        shadowOf(lock.get()).getNextStartedActivityForResult().intent,
        shadowOf(config.get()).getResultCode(), null);
    lock.resume();
    config.stop().destroy();
    // Returns what unlocked returns: the class names of the screens started while unlocking.
    return unlocked(lock);
  }

  /** An account whose stored password is not a PIN, as the migration leaves it; its lock screen. */
  private static ActivityController<LockActivity> passwordAccount() {
    // Biometrics are off, so the relaunched lock screen shows only the password box.
    biometrics(false);
    ActivityController<LockActivity> lock = launch();
    // The Authentication is stored with PASSWORD through the view model, replacing the PIN
    // account.
    ViewModelProviders.of(lock.get()).get(AuthViewModel.class)
        .saveAuthentication(new Authentication(0, PASSWORD, 0, true, new Date()));
    lock.pause().stop().destroy();
    // Both screens are destroyed so the next launch reads the stored credential afresh.
    AppDriver.main().destroy();
    ActivityController<LockActivity> again = launch();
    waitUntil(() -> again.get().findViewById(R.id.etPassword) != null);
    return again;
  }

  private static void login(Activity activity, String password) {
    ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    // The button must be enabled, so a password too short to submit fails here instead of at the
    // click.
    assertTrue(activity.findViewById(R.id.buttonLogin).isEnabled());
    click(activity, R.id.buttonLogin);
  }

  /** Settings, then Change Master PIN, from the launcher; the launcher stops under it. */
  private static ActivityController<ChangePasswordActivity> openChangePin() {
    MainActivity main = AppDriver.main().get();
    click(main, R.id.llSettings);
    click(main, R.id.tvChangePassword);
    ActivityController<ChangePasswordActivity> change = follow(main, ChangePasswordActivity.class);
    // The launcher stops under the change screen, as it would on a device.
    AppDriver.main().pause().stop();
    return change;
  }

  /** The top screen closes and the one under it comes back, as Android orders it. */
  private static void back(ActivityController<?> closing, ActivityController<?> under) {
    // The top screen pauses first, then the screen under it restarts and resumes, and only then
    // does the top screen stop and get destroyed.
    closing.pause();
    under.restart().resume();
    closing.stop().destroy();
    idle();
  }

  /** The launcher with the lock screen over it; the launcher stops under it, as on a device. */
  private static ActivityController<LockActivity> launch() {
    ActivityController<LockActivity> lock = AppDriver.launch();
    AppDriver.main().pause().stop();
    // Waits until the lock screen has placed its content, either the keypad or the password box.
    waitUntil(() -> ((ViewGroup) lock.get().findViewById(R.id.lockContentFrame)).getChildCount() > 0);
    return lock;
  }

  /** Leaves the app (the launcher closes) and starts it again. */
  private static ActivityController<LockActivity> relaunch() {
    // Destroying the launcher first makes the next launch a fresh start of the app.
    AppDriver.main().pause().stop().destroy();
    return launch();
  }

  /**
   * The lock screen closes and the launcher comes back; a screen opened now is not locked.
   * Returns the screens started meanwhile.
   */
  private static List<String> unlocked(ActivityController<LockActivity> lock) {
    // Unlocking finishes the lock screen asynchronously, so this waits for it.
    waitUntil(lock.get()::isFinishing);
    back(lock, AppDriver.main());
    // Any screen the app opens now (a plain one stands for it) gets no lock laid over it.
    ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
    next.pause().stop().destroy();
    List<String> started = new ArrayList<>();
    // Drains every intent the plain screen started.
    for (Intent i; (i = shadowOf(next.get()).getNextStartedActivity()) != null; ) {
      started.add(i.getComponent().getClassName());
    }
    // A lock screen started here would mean the app locked again right after unlocking.
    assertFalse(started.contains(LockActivity.class.getName()));
    return started;
  }

  private static void assertStarted(Activity from, Class<?> type) {
    // Consumes the next started intent, so it checks only the first screen started since the last
    // read.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started", next);
    assertEquals(type.getName(), next.getComponent().getClassName());
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  private static boolean shows(Activity activity, int text) {
    // Matches the string resource's text anywhere in the visible text.
    return AppDriver.visibleText(activity).contains(activity.getString(text));
  }

  private static void assertShows(Activity activity, int text) {
    assertTrue(AppDriver.visibleText(activity), shows(activity, text));
  }

  private static void biometrics(boolean available) {
    ShadowBiometricManager manager = Shadow.extract(
        RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    // Takes effect only on screens that check availability afterwards, so it is set before a
    // launch.
    manager.setCanAuthenticate(available);
  }

  private static ShadowVibrator vibrator() {
    // getMilliseconds on this shadow gives the duration of the last vibration.
    return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
  }
}
