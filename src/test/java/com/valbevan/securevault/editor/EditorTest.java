/*
 * Drives the secret editor end to end under Robolectric. Each test starts from a fresh first run
 * returned by AppDriver.firstRun and moves between screens by following the intents they start.
 * Results are handed back by hand with receiveResult, because Robolectric does not deliver them.
 * Checks read the visible views and also query the Room database directly through rows, which
 * flattens each row to pipe-joined column values. The helpers compose: startNew opens the editor
 * and picks a template, fill types values into field rows by position, and save clicks Save, waits
 * for the editor to finish and delivers its result to the main screen.
 */
package com.valbevan.securevault.editor;

import static com.valbevan.securevault.AppDriver.click;
import static com.valbevan.securevault.AppDriver.dialog;
import static com.valbevan.securevault.AppDriver.findText;
import static com.valbevan.securevault.AppDriver.text;
import static com.valbevan.securevault.AppDriver.tapEndIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valbevan.securevault.AppDriver;
import com.valbevan.securevault.R;
import com.valbevan.securevault.data.local.SVDatabase;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity;
import com.valbevan.securevault.ui.editpassword.TitleActivity;
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity;
import com.google.android.material.tabs.TabLayout;

import com.valbevan.securevault.model.ImageItem;
import com.valbevan.securevault.ui.documentselector.gallery.GalleryActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Creating, editing, viewing and sharing a secret, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EditorTest {

  @Test
  public void newSecretFromTypedTitleAsksCategoryAndStoresFieldsAndDocuments() {
    MainActivity main = AppDriver.firstRun();
    main.findViewById(R.id.llNew).performClick();
    ActivityController<EditPasswordActivity> editor = AppDriver.follow(main, EditPasswordActivity.class);
    EditPasswordActivity edit = editor.get();
    TitleActivity title = AppDriver.follow(edit, TitleActivity.class).get();
    RecyclerView suggestions = title.findViewById(R.id.rvTitleSuggestions);
    // A fresh title picker lists 8 template suggestions. Typing "ba" narrows them to the two
    // templates it matches, kept in list order.
    assertEquals(8, suggestions.getAdapter().getItemCount());
    type(title.findViewById(R.id.sveTitle), "ba");
    assertEquals("Bank Card\nBank Account\n", texts(suggestions));
    type(title.findViewById(R.id.sveTitle), "My Locker");
    // Tapping the end icon confirms the typed title. This title matches no template, so the editor
    // gets plain default rows and no category.
    tapEndIcon(title.findViewById(R.id.sveTitle).findViewById(R.id.editText));
    returnResult(title, edit);
    // The category shows None here, which is why Save below asks for a category before storing.
    assertEquals("None", text(edit, R.id.tvCategoryButton));

    RecyclerView fields = edit.findViewById(R.id.rvFields);
    // The default rows for an untemplated title are username and password, as the field table
    // checked below shows with Username|Text and Password|TextPassword.
    type(fields.getChildAt(0), "alice");
    type(fields.getChildAt(1), "s3cret");
    addField(edit, "Pin");
    type(fields.getChildAt(2), "1234");
    addField(edit, "New field");
    View sheet = dialog(edit, "BottomAlertDialogFragment");
    type(sheet.findViewById(R.id.etFieldName), "Locker code");
    // Ticking this box is what makes the new field store with field_type TextPassword rather than
    // Text.
    sheet.findViewById(R.id.cbPasswordType).performClick();
    sheet.findViewById(R.id.buttonCreate).performClick();
    // Idle lets the sheet close and the new row attach, so getChildAt(3) exists on the next line.
    AppDriver.idle();
    type(fields.getChildAt(3), "42");
    attachPhoto(edit);
    // The count label reads 1 after one photo comes back from the gallery.
    assertEquals("1", text(edit, R.id.tvLabelDocumentsCount));

    edit.findViewById(R.id.buttonSave).performClick();
    AppDriver.idle();
    // Save with category None opens a category sheet, and picking Banking completes the save with
    // category_id 1 on the row.
    click(dialog(edit, "BottomAlertDialogFragment"), "Banking");
    AppDriver.waitUntil(edit::isFinishing);
    assertEquals("My Locker|1", one(rows(edit, "SELECT title, category_id FROM secret")));
    assertEquals("[Username|alice|Text, Password|s3cret|TextPassword, Pin|1234|NumericPassword,"
        + " Locker code|42|TextPassword]",
        rows(edit, "SELECT title, value, field_type FROM field ORDER BY id").toString());
    // secret_id = 1 holds because the query above found exactly one secret in a fresh database.
    String file = one(rows(edit, "SELECT file_name FROM document WHERE secret_id = 1"));
    assertTrue(new File(edit.getFilesDir(), "documents/" + file).exists());
    // The main list is checked next, so the editor's result must reach the main screen first.
    finishInto(editor, main);
    // visibleText joins the shown texts with newlines, so the list row reads as the title line
    // followed by the username line.
    assertTrue(AppDriver.visibleText(main).contains("My Locker\nalice"));
  }

  @Test
  public void editSavedSecretThenDeleteItAfterConfirming() {
    MainActivity main = AppDriver.firstRun();
    // The three values fill the Website Login template's first three rows in order: URL, username,
    // password.
    newSecret(main, "Website Login", "site.example", "bob", "pw1");
    ViewPasswordActivity view = open(main, "Website Login");
    view.findViewById(R.id.buttonEdit).performClick();
    EditPasswordActivity edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    // The template carries the Services category into the saved secret, and opening it for edit
    // shows that category.
    assertEquals("Services", text(edit, R.id.tvCategoryButton));

    edit.findViewById(R.id.layoutTitle).performClick();
    TitleActivity title = AppDriver.follow(edit, TitleActivity.class).get();
    type(title.findViewById(R.id.sveTitle), "Work site");
    tapEndIcon(title.findViewById(R.id.sveTitle).findViewById(R.id.editText));
    returnResult(title, edit);
    edit.findViewById(R.id.llCategoryButton).performClick();
    AppDriver.idle();
    click(dialog(edit, "BottomAlertDialogFragment"), "Personal ID");
    RecyclerView fields = edit.findViewById(R.id.rvFields);
    type(fields.getChildAt(0), "work.example");
    // The username row is emptied. The field table below has no row for it, so an empty field is
    // not stored.
    type(fields.getChildAt(1), "");
    addField(edit, "Pin");
    // The emptied row still occupies index 1 on screen until the save, so the new Pin row lands at
    // index 3.
    type(fields.getChildAt(3), "555");
    edit.findViewById(R.id.buttonSave).performClick();
    AppDriver.waitUntil(edit::isFinishing);
    assertEquals("Work site|12|work.example",
        one(rows(edit, "SELECT title, category_id, primary_field_value FROM secret")));
    assertEquals("[Web URL|work.example, Password|pw1, Pin|555]",
        rows(edit, "SELECT title, value FROM field ORDER BY id").toString());
    // Moving the secret updates both category counters: the old one drops to 0 and the new one
    // rises to 1.
    assertEquals("[Services|0, Personal ID|1]", rows(edit,
        "SELECT name, count FROM category WHERE id IN (9, 12) ORDER BY id").toString());
    AppDriver.idle();
    // The viewer still underneath picks up the new title once idle runs.
    assertEquals("Work site", text(view, R.id.tvPasswordTitle));

    view.findViewById(R.id.buttonEdit).performClick();
    edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    edit.findViewById(R.id.tvDelete).performClick();
    AppDriver.idle();
    // Cancel must leave the secret in place, and the next line checks that before the real delete.
    click(dialog(edit, "AlertDialogFragment"), "Cancel");
    assertEquals(1, rows(edit, "SELECT id FROM secret").size());
    edit.findViewById(R.id.tvDelete).performClick();
    AppDriver.idle();
    click(dialog(edit, "AlertDialogFragment"), "Delete");
    AppDriver.waitUntil(edit::isFinishing);
    assertEquals(0, rows(edit, "SELECT id FROM secret").size());
    // Deleting the secret removes its fields as well.
    assertEquals(0, rows(edit, "SELECT id FROM field").size());
    // The viewer that opened the editor closes too, since its secret no longer exists.
    AppDriver.waitUntil(view::isFinishing);
  }

  @Test
  public void viewShowsEachFieldByTypeCopiesAndChoosesSubtitle() {
    MainActivity main = AppDriver.firstRun();
    ActivityController<EditPasswordActivity> editor = startNew(main, "Bank Account");
    EditPasswordActivity edit = editor.get();
    // The five values fill the Bank Account template rows in order. Rows 2 and 3, pw2 and 9876,
    // are the masked ones checked below.
    fill(edit, "12345678", "carol", "pw2", "9876", "5550100");
    addField(edit, "Web URL");
    // The added Web URL row is the sixth, at index 5. The space is kept on purpose so the browse
    // intent below can show how it is passed on.
    type(((RecyclerView) edit.findViewById(R.id.rvFields)).getChildAt(5), "bank.example/my account");
    save(editor, main);
    ViewPasswordActivity view = open(main, "Bank Account");
    RecyclerView fields = view.findViewById(R.id.recyclerViewFields);
    assertEquals("Banking", text(view, R.id.tvCategory));
    assertTrue(text(view, R.id.tvCreatedAt).startsWith("Last modified at "));
    assertEquals("12345678", value(fields, 0));
    assertEquals("carol", value(fields, 1));
    assertTrue(masked(fields, 2) && masked(fields, 3));
    // The eye end icon toggles masking: one tap shows the plain value and a second tap hides it
    // again.
    tapEndIcon(valueView(fields, 2));
    assertTrue(!masked(fields, 2));
    assertEquals("pw2", value(fields, 2));
    tapEndIcon(valueView(fields, 2));
    assertTrue(masked(fields, 2));
    tapEndIcon(valueView(fields, 3));
    assertTrue(!masked(fields, 3));

    // Tapping a value copies it, and this holds for a password field as well.
    valueView(fields, 2).performClick();
    ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("pw2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    // The end icon of the phone row opens the dialer with a tel: URI built from the stored digits.
    tapEndIcon(valueView(fields, 4));
    Intent dial = shadowOf(view).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:5550100", dial.getDataString());
    tapEndIcon(valueView(fields, 5));
    Intent browse = shadowOf(view).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browse.getAction());
    assertEquals("http://bank.example/my account", browse.getDataString());

    // The subtitle defaults to the first field's value.
    assertEquals("12345678", text(view, R.id.tvSubTitle));
    view.findViewById(R.id.layoutSubTitle).performClick();
    AppDriver.idle();
    View sheet = dialog(view, "BottomAlertDialogFragment");
    // The subtitle chooser leaves out password values, so pw2 is not offered.
    assertEquals(null, findText(sheet, "pw2"));
    clickRow(sheet, "carol");
    AppDriver.idle();
    assertEquals("carol", text(view, R.id.tvSubTitle));
    // The chosen subtitle is stored as primary_field_value, not only shown.
    assertEquals("carol", one(rows(view, "SELECT primary_field_value FROM secret")));
  }

  @Test
  public void shareSendsChosenFieldsAndRemembersTheChoice() {
    MainActivity main = AppDriver.firstRun();
    // The Email Account template has an email row and a password row, filled here in that order.
    newSecret(main, "Email Account", "dan@example.com", "pw3");
    ViewPasswordActivity view = open(main, "Email Account");
    view.findViewById(R.id.ivShare).performClick();
    AppDriver.idle();
    View share = dialog(view, "ShareFieldsDialog");
    // Share stays disabled until at least one field is chosen.
    assertTrue(!share.findViewById(R.id.buttonShare).isEnabled());
    click(share, "Email");
    click(share, "Password");
    // Tapping Password a second time clears it, so only Email is sent.
    click(share, "Password");
    share.findViewById(R.id.buttonShare).performClick();
    String sent = sharedText(view);
    // The shared text starts with the title and a blank line, followed by a " Email - value" line
    // for each chosen field.
    assertTrue(sent, sent.startsWith("Email Account:\n\n Email - dan@example.com\n \n"));

    // Closing the dialog with back must keep the choice, so the next share sends the same text
    // with no taps.
    pressBack(view, "ShareFieldsDialog");
    view.findViewById(R.id.ivShare).performClick();
    AppDriver.idle();
    share = dialog(view, "ShareFieldsDialog");
    share.findViewById(R.id.buttonShare).performClick();
    assertEquals(sent, sharedText(view));
  }

  @Test
  public void cardAndDateFieldsSurviveSaveAndView() {
    MainActivity main = AppDriver.firstRun();
    newSecret(main, "Passport", "P1234567", "01/02/2030");
    ActivityController<EditPasswordActivity> editor = startNew(main, "Bank Card");
    // The Bank Card template's first row is a single composite card view, and each part of it
    // holds its own editText.
    View card = ((RecyclerView) editor.get().findViewById(R.id.rvFields)).getChildAt(0);
    type(card.findViewById(R.id.sveCardNumber), "4111111111111111");
    type(card.findViewById(R.id.sveExpiryOn), "12/30");
    type(card.findViewById(R.id.sveCardHolderName), "Eve Doe");
    type(card.findViewById(R.id.sveCvv), "123");
    type(card.findViewById(R.id.svePin), "4321");
    save(editor, main);
    ViewPasswordActivity view = open(main, "Bank Card");
    String screen = AppDriver.visibleText(view);
    // The viewer lays out each card part as a label line followed by a value line.
    assertTrue(screen, screen.contains("Card Number\n4111111111111111\nExpiry Date\n12/30\n"
        + "Card Holder Name\nEve Doe\nCVV\n123\nPIN\n4321\n"));
    view.findViewById(R.id.buttonEdit).performClick();
    EditPasswordActivity edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    card = ((RecyclerView) edit.findViewById(R.id.rvFields)).getChildAt(0);
    // The editor reopened from the viewer loads the holder name back into the card box.
    assertEquals("Eve Doe", ((EditText) card.findViewById(R.id.sveCardHolderName)
        .findViewById(R.id.editText)).getText().toString());
    // The first viewer is finished so that open follows the newly started viewer for Passport.
    view.finish();
    view = open(main, "Passport");
    assertTrue(AppDriver.visibleText(view).contains("Expiry Date\n01/02/2030\n"));
  }

  @Test
  public void backWithUnsavedChangesAsksSaveOrDiscard() {
    MainActivity main = AppDriver.firstRun();
    newSecret(main, "Secure Note", "first note");
    ViewPasswordActivity view = open(main, "Secure Note");
    view.findViewById(R.id.buttonEdit).performClick();
    EditPasswordActivity edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    edit.findViewById(R.id.ivToolbarBack).performClick();
    AppDriver.idle();
    // With nothing changed, back finishes the editor at once and no dialog is shown.
    assertTrue("no changes: leaves at once", edit.isFinishing());

    view.findViewById(R.id.buttonEdit).performClick();
    edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    type(((RecyclerView) edit.findViewById(R.id.rvFields)).getChildAt(0), "lost note");
    edit.findViewById(R.id.ivToolbarBack).performClick();
    AppDriver.idle();
    // Discard finishes the editor without writing, so the stored value stays "first note".
    click(dialog(edit, "AlertDialogFragment"), "Discard");
    assertTrue(edit.isFinishing());
    // Idle is needed here so that any pending work completes before the database is read.
    AppDriver.idle();
    assertEquals("first note", one(rows(edit, "SELECT value FROM field")));

    view.findViewById(R.id.buttonEdit).performClick();
    edit = AppDriver.follow(view, EditPasswordActivity.class).get();
    type(((RecyclerView) edit.findViewById(R.id.rvFields)).getChildAt(0), "kept note");
    edit.findViewById(R.id.ivToolbarBack).performClick();
    AppDriver.idle();
    // Save from the back dialog stores the edit the same way as the Save button.
    click(dialog(edit, "AlertDialogFragment"), "Save");
    AppDriver.waitUntil(edit::isFinishing);
    assertEquals("kept note", one(rows(edit, "SELECT value FROM field")));
  }

  @Test
  public void templatePickedInsideACategoryTakesThatCategory() {
    MainActivity main = AppDriver.firstRun();
    TabLayout tabs = main.findViewById(R.id.tabLayout);
    // The second tab lists categories, and tapping Banking opens that category's list.
    tabs.getTabAt(1).select();
    AppDriver.idle();
    clickRow(main.findViewById(R.id.contentFrame), "Banking");
    EditPasswordActivity edit = startNew(main, "Email Account").get();
    // Email Account comes out in Banking because New was started from inside that category.
    assertEquals("Banking", text(edit, R.id.tvCategoryButton));
  }

  @Test
  public void newFieldNeedsANameAndBlankNewSecretIsRefused() {
    MainActivity main = AppDriver.firstRun();
    EditPasswordActivity edit = startNew(main, "Wi-Fi Network").get();
    addField(edit, "New field");
    View sheet = dialog(edit, "BottomAlertDialogFragment");
    // A name of only spaces counts as blank. Create is refused, so the row count stays at the
    // template's 2.
    type(sheet.findViewById(R.id.etFieldName), "   ");
    sheet.findViewById(R.id.buttonCreate).performClick();
    AppDriver.idle();
    assertEquals(2, ((RecyclerView) edit.findViewById(R.id.rvFields)).getAdapter().getItemCount());
    sheet.findViewById(R.id.buttonCancel).performClick();
    AppDriver.idle();
    InputMethodManager keyboard = (InputMethodManager) edit.getSystemService(Context.INPUT_METHOD_SERVICE);
    addField(edit, "New field");
    // Opening the New field sheet raises the keyboard for the name box.
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    // pressBack cancels the sheet's dialog, the same way a back press would.
    pressBack(edit, "BottomAlertDialogFragment");
    assertTrue("back leaves the keyboard up", !shadowOf(keyboard).isSoftInputVisible());
    edit.findViewById(R.id.buttonSave).performClick();
    AppDriver.idle();
    // Saving a new secret with every field blank is refused: the editor stays open and no row is
    // written.
    assertTrue(!edit.isFinishing());
    assertEquals(0, rows(edit, "SELECT id FROM secret").size());
  }

  // --- helpers ---

  private static void returnResult(Activity from, Activity to) {
    // The source screen must already be finishing. Its result code and data are then delivered to
    // the target, and the shadow matches the pending request by the intent it started, which is
    // the source's own intent.
    assertTrue(from.isFinishing());
    shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
        shadowOf(from).getResultIntent());
    // Idle runs the target's result callbacks before the caller inspects it.
    AppDriver.idle();
  }

  /** New, pick the template: the editor with the template's fields. */
  private static ActivityController<EditPasswordActivity> startNew(MainActivity main, String template) {
    // New opens the editor, and the editor immediately opens the title picker, so two follows are
    // needed.
    main.findViewById(R.id.llNew).performClick();
    ActivityController<EditPasswordActivity> editor = AppDriver.follow(main, EditPasswordActivity.class);
    TitleActivity title = AppDriver.follow(editor.get(), TitleActivity.class).get();
    clickRow(title.findViewById(R.id.rvTitleSuggestions), template);
    // Returning the picker's result loads the template's rows into the editor.
    returnResult(title, editor.get());
    return editor;
  }

  private static void fill(EditPasswordActivity edit, String... values) {
    RecyclerView fields = edit.findViewById(R.id.rvFields);
    // Values go to rows by position, and getChildAt sees only attached rows. The class config's
    // tall h1000dp screen keeps every row used here on screen.
    for (int i = 0; i < values.length; i++) type(fields.getChildAt(i), values[i]);
  }

  /** Save, and back on the main screen. */
  private static void save(ActivityController<EditPasswordActivity> editor, MainActivity main) {
    editor.get().findViewById(R.id.buttonSave).performClick();
    // Saving runs off the main thread, so the test polls until the editor finishes instead of
    // asserting right away.
    AppDriver.waitUntil(editor.get()::isFinishing);
    finishInto(editor, main);
  }

  /**
   * Composes startNew, fill and save. Values must follow the template's row order.
   */
  private static void newSecret(MainActivity main, String template, String... values) {
    ActivityController<EditPasswordActivity> editor = startNew(main, template);
    fill(editor.get(), values);
    save(editor, main);
  }

  /** The editor closes and hands its result to the main screen, as Android would. */
  private static void finishInto(ActivityController<EditPasswordActivity> editor, MainActivity main) {
    EditPasswordActivity edit = editor.get();
    // Only the result code is passed and the data is null; the main screen is expected to reload
    // its list on this result.
    shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
    // The editor is torn down so that its later state does not interfere with the main screen.
    editor.pause().stop().destroy();
    AppDriver.idle();
  }

  /** Passwords, All: taps the secret and follows to its viewer. */
  private static ViewPasswordActivity open(MainActivity main, String title) {
    // Idle first so the list reflects the last save before a row is searched for.
    AppDriver.idle();
    clickRow(main.findViewById(R.id.contentFrame), title);
    return AppDriver.follow(main, ViewPasswordActivity.class).get();
  }

  private static String sharedText(Activity activity) {
    // Each call consumes one started intent, so it must be called exactly once per share.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real send intent, which must be plain text carrying the shared string
    // in EXTRA_TEXT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/plain", send.getType());
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  private static void pressBack(FragmentActivity activity, String dialogType) {
    // Cancels every dialog fragment whose simple class name matches, running its cancel handling
    // as a back press would.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f.getClass().getSimpleName().equals(dialogType)) ((DialogFragment) f).getDialog().cancel();
    }
    AppDriver.idle();
  }

  private static TextView valueView(RecyclerView list, int row) {
    // Each field row shows its value in tvValue, and the end icons are tapped on this same view.
    return list.getChildAt(row).findViewById(R.id.tvValue);
  }

  private static String value(RecyclerView list, int row) {
    return valueView(list, row).getText().toString();
  }

  /** Every character of the value is drawn as a dot. */
  private static boolean masked(RecyclerView list, int row) {
    CharSequence text = valueView(list, row).getText();
    // A plain String is not Spanned and counts as unmasked. For "pw2", masking means 3 ImageSpans
    // over 3 characters.
    return text instanceof Spanned
        && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length == text.length();
  }

  private static String one(List<String> rows) {
    // The row list is passed as the assertion message, so a failure shows every row that came
    // back.
    assertEquals(rows.toString(), 1, rows.size());
    return rows.get(0);
  }

  /** Taps the list row that shows the text. */
  private static void clickRow(View root, String text) {
    View view = findText(root, text);
    assertNotNull("no \"" + text + "\" on screen", view);
    // The climb goes from the matching text view up to the first ancestor with a click listener,
    // or to the RecyclerView row, whichever comes first. The click then goes to that view.
    while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
      view = (View) view.getParent();
    }
    view.performClick();
    AppDriver.idle();
  }

  /** Add field, and the predefined field or New field. */
  private static void addField(EditPasswordActivity edit, String choice) {
    edit.findViewById(R.id.buttonAddField).performClick();
    AppDriver.idle();
    // The choice is matched by its visible text in the add-field sheet, so predefined names and
    // "New field" are picked the same way.
    click(dialog(edit, "BottomAlertDialogFragment"), choice);
  }

  /** Add document, Gallery, and the gallery answers with a photo that the run made. */
  private static void attachPhoto(FragmentActivity activity) {
    // Granting storage up front lets the document picker open without asking for the permission.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    activity.findViewById(R.id.buttonAddDocument).performClick();
    AppDriver.idle();
    click(dialog(activity, "DocumentPickerDialog"), "Gallery");
    // Gallery must be started for a result, so this intent is the request answered below.
    Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    File photo = new File(activity.getExternalCacheDir(), "photo.jpg");
    try {
      // The three bytes only make the file exist; the save check later looks only at whether the
      // copied file exists.
      Files.write(photo.toPath(), new byte[] {1, 2, 3});
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    ArrayList<ImageItem> images = new ArrayList<>();
    images.add(new ImageItem(1, photo.getPath(), true));
    // The editor reads the picked photos from the "images" extra.
    shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("images", images));
    AppDriver.idle();
  }

  /** The window of the dialog fragment (by simple class name) that the activity shows. */
  private static void type(View within, String text) {
    // The given view must contain an R.id.editText, which holds for field rows, card parts and the
    // sheet's name box. Passing "" clears the box.
    EditText editText = within.findViewById(R.id.editText);
    editText.setText(text);
    AppDriver.idle();
  }

  /** Taps the end icon of a text box, where its confirm or eye drawable sits. */
  private static String texts(RecyclerView list) {
    // Each attached row's tvTitle is followed by a newline, so two rows give "Bank Card\nBank
    // Account\n" with a trailing newline.
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView t = list.getChildAt(i).findViewById(R.id.tvTitle);
      out.append(t.getText()).append('\n');
    }
    return out.toString();
  }

  private static List<String> rows(Activity activity, String sql) {
    // The app's own database instance is opened, so the query sees what the app wrote.
    SVDatabase db = SVDatabase.Companion.getDatabase(activity, GlobalScope.INSTANCE);
    List<String> out = new ArrayList<>();
    try (Cursor c = db.getOpenHelper().getReadableDatabase().query(sql)) {
      while (c.moveToNext()) {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) {
          // Columns are joined with "|", and a NULL column comes out as "null" through
          // StringBuilder. A title and category row reads "My Locker|1".
          row.append(i == 0 ? "" : "|").append(c.getString(i));
        }
        out.add(row.toString());
      }
    }
    return out;
  }
}
