/*
 * Drives the vault app's photo-attachment screens end to end under Robolectric: gallery picking,
 * camera capture behind a permission prompt, bulk deletion on the see-all screen, preview paging
 * with EXIF orientation, and the upgrade step that renames doubled extensions. Each test seeds
 * images with deviceImages and reaches a secret editor through newSecretEditor. Screens are
 * chained by two helpers: open starts the activity the previous screen launched, and answer
 * returns a finished screen's result to its caller. Checks read screen text, the cache and files
 * "documents" folders, and the document table. open must follow the click that launched a screen,
 * and answer must follow that screen finishing.
 */
package com.valbevan.securevault.photos;

import static com.valbevan.securevault.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valbevan.securevault.AppDriver;
import com.valbevan.securevault.R;
import com.valbevan.securevault.alert.AlertDialogFragment;
import com.valbevan.securevault.data.local.SVDatabase;
import com.valbevan.securevault.data.local.SettingsPreferences;
import com.valbevan.securevault.model.ImageItem;
import com.valbevan.securevault.picker.DocumentPickerDialog;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.dashboard.passwords2.PasswordsAdapter;
import com.valbevan.securevault.ui.documentselector.camera.CameraXActivity;
import com.valbevan.securevault.ui.documentselector.gallery.GalleryActivity;
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity;
import com.valbevan.securevault.ui.editpassword.TitleActivity;
import com.valbevan.securevault.ui.photopreview.PhotoPreviewActivity;
import com.valbevan.securevault.ui.viewalldocuments.AllDocumentsActivity;
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

  @Test
  public void galleryPreviewsPicksSelectsAndGoesBack() throws Exception {
    // Names are given oldest first, because MediaStoreRows dates each later name as newer.
    List<File> images = deviceImages("old.jpg", "mid.jpg", "new.jpg");
    EditPasswordActivity editor = newSecretEditor().get();

    GalleryActivity gallery = openGallery(editor).get();
    GridView grid = gallery.findViewById(R.id.gvGallery);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < grid.getCount(); i++) {
      shown.add(new File(((ImageItem) grid.getItemAtPosition(i)).getPath()).getName());
    }
    // The grid lists newest first, since the provider reverses its rows for a date_added desc
    // sort.
    assertEquals(Arrays.asList("new.jpg", "mid.jpg", "old.jpg"), shown);
    // Outside select mode a tap on position 1 (mid.jpg) opens the preview instead of selecting it.
    grid.performItemClick(grid.getChildAt(1), 1, 1);
    PhotoPreviewActivity preview = open(gallery, PhotoPreviewActivity.class).get();
    // The preview reached from the gallery hides Delete, because the image is not stored yet.
    assertEquals(View.GONE, preview.findViewById(R.id.ivToolbarDelete).getVisibility());
    preview.findViewById(R.id.ivToolbarDone).performClick();
    // Results pass back in two steps: first preview to gallery, then gallery to editor.
    answer(gallery, preview);
    answer(editor, gallery);
    assertEquals("1", text(editor, R.id.tvLabelDocumentsCount));
    // copiedFrom matches by bytes, so this shows that the cached copy really is mid.jpg.
    assertEquals(Arrays.asList("mid.jpg"), copiedFrom(images));

    gallery = openGallery(editor).get();
    GridView grid2 = gallery.findViewById(R.id.gvGallery);
    // Select turns on multi-select, so the tap at position 1 toggles mid.jpg rather than opening a
    // preview.
    gallery.findViewById(R.id.buttonSelect).performClick();
    grid2.performItemClick(grid2.getChildAt(1), 1, 1);
    assertEquals("1 Selected", text(gallery, R.id.tvTitle));
    // In select mode Back only leaves that mode and clears the selection; the screen stays open,
    // as the next three checks show.
    gallery.findViewById(R.id.ivToolbarBack).performClick();
    assertEquals(gallery.getString(R.string.gallery), text(gallery, R.id.tvTitle));
    assertFalse(((ImageItem) grid2.getItemAtPosition(1)).isSelected());
    assertFalse(gallery.isFinishing());
    // A long-press on position 0 (new.jpg) starts select mode with that item selected; the tap at
    // 2 adds old.jpg, giving "2 Selected".
    grid2.getOnItemLongClickListener().onItemLongClick(grid2, grid2.getChildAt(0), 0, 0);
    grid2.performItemClick(grid2.getChildAt(2), 2, 2);
    assertEquals("2 Selected", text(gallery, R.id.tvTitle));
    gallery.findViewById(R.id.buttonOkay).performClick();
    answer(editor, gallery);
    // Three is the one earlier pick plus these two.
    assertEquals("3", text(editor, R.id.tvLabelDocumentsCount));
    assertEquals(Arrays.asList("mid.jpg", "new.jpg", "old.jpg"), copiedFrom(images));

    gallery = openGallery(editor).get();
    // Outside select mode Back finishes the screen as cancelled, so the editor's count stays at
    // three.
    gallery.findViewById(R.id.ivToolbarBack).performClick();
    assertTrue(gallery.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());

    // new.jpg and old.jpg selected, new.jpg deleted from the device, then the screen turns.
    ActivityController<GalleryActivity> turned = openGallery(editor);
    GridView grid3 = turned.get().findViewById(R.id.gvGallery);
    // Selects new.jpg at position 0 and old.jpg at position 2.
    grid3.getOnItemLongClickListener().onItemLongClick(grid3, grid3.getChildAt(0), 0, 0);
    grid3.performItemClick(grid3.getChildAt(2), 2, 2);
    // images is the same list the provider serves, so removing index 2 (new.jpg) drops its
    // media-store row while the file stays on disk.
    images.remove(2);
    // Recreation rebuilds the screen, so the selection has to come back from saved state while the
    // rows load again.
    gallery = turned.recreate().get();
    GridView grid4 = gallery.findViewById(R.id.gvGallery);
    // Once loading finishes, the rows are mid.jpg then old.jpg. The selection on old.jpg survives
    // and moves to position 1.
    AppDriver.waitUntil(() -> grid4.getCount() == 2);
    assertFalse(((ImageItem) grid4.getItemAtPosition(0)).isSelected());
    assertTrue(((ImageItem) grid4.getItemAtPosition(1)).isSelected());
    gallery.findViewById(R.id.buttonOkay).performClick();
    answer(editor, gallery);
    // Four is the earlier three plus old.jpg.
    assertEquals("4", text(editor, R.id.tvLabelDocumentsCount));
  }

  @Test
  public void pickedImagesWaitForSaveOnANewSecretAndAreStoredAtOnceOnASavedOne() throws Exception {
    deviceImages("a.jpg", "b.jpg");
    Context app = RuntimeEnvironment.getApplication();
    File cache = new File(app.getCacheDir(), "documents");
    File files = new File(app.getFilesDir(), "documents");
    ActivityController<EditPasswordActivity> editor = newSecretEditor();
    pickAll(editor.get());
    RecyclerView row = editor.get().findViewById(R.id.recyclerViewDocuments);
    // Waits until both picked thumbnails are laid out in the editor's row.
    AppDriver.waitUntil(() -> row.getChildCount() == 2);
    assertEquals(2, list(cache).size());
    assertEquals(0, documentRows());

    // Saving moves the two cache copies into the files folder and writes their rows.
    ViewPasswordActivity view = save(editor).get();
    assertEquals(2, documentRows());
    assertEquals(0, list(cache).size());
    assertEquals(2, list(files).size());

    pickAll(view);
    // Storing on a saved secret finishes later, so the test waits for both the rows and the files.
    AppDriver.waitUntil(() -> documentRows() == 4 && list(files).size() == 4);
    assertEquals(0, list(cache).size());
    AppDriver.waitUntil(() -> "4".equals(text(view, R.id.tvDocumentsCount)));
  }

  @Test
  public void cameraAsksForPermissionAndAttachesThePhotoTaken() throws Exception {
    EditPasswordActivity editor = newSecretEditor().get();
    editor.findViewById(R.id.buttonAddDocument).performClick();
    AppDriver.idle();
    // The picker dialog is shown only after the click's work runs, hence the idle above.
    picker(editor).getDialog().findViewById(R.id.tvCamera).performClick();
    AppDriver.idle();
    answerPermissions(editor, false);
    // After a denial nothing is launched, so no camera screen starts.
    assertNull(shadowOf(editor).getNextStartedActivity());
    confirm(editor); // "Settings": the app's page in the system settings
    Intent settings = shadowOf(editor).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + editor.getPackageName(), settings.getDataString());

    picker(editor).getDialog().findViewById(R.id.tvCamera).performClick();
    AppDriver.idle();
    // The prompt may ask for more than one permission, but the camera must be among them.
    assertTrue(answerPermissions(editor, true).contains(Manifest.permission.CAMERA));

    CameraXActivity camera = open(editor, CameraXActivity.class).get();
    // CameraXActivity asks for the capture for a result; the test plays the camera app's role.
    Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    byte[] photo = jpeg();
    // The camera app writes through the URI (closing trips Robolectric's fd interceptor on Java 17).
    OutputStream out = camera.getContentResolver().openOutputStream(output);
    out.write(photo);
    out.flush();
    // The result carries no data; the photo reaches the app only through the file behind the
    // output URI.
    shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
    AppDriver.idle();
    answer(editor, camera);

    assertEquals("1", text(editor, R.id.tvLabelDocumentsCount));
    File[] attached = new File(editor.getCacheDir(), "documents").listFiles();
    assertEquals(1, attached.length);
    // The attached copy matches the written photo byte for byte.
    assertArrayEquals(photo, Files.readAllBytes(attached[0].toPath()));
  }

  @Test
  public void seeAllSelectsSelectsAllAndDeletesUntilNoneAreLeft() throws Exception {
    deviceImages("a.jpg", "b.jpg", "c.jpg");
    ActivityController<EditPasswordActivity> editor = newSecretEditor();
    pickAll(editor.get());
    ViewPasswordActivity view = save(editor).get();
    view.findViewById(R.id.buttonSeeAll).performClick();
    AllDocumentsActivity all = open(view, AllDocumentsActivity.class).get();
    RecyclerView grid = all.findViewById(R.id.rvAllDocuments);
    // A long-press enters select mode with the first document selected.
    grid.getChildAt(0).performLongClick();
    assertEquals("1 Selected", text(all, R.id.tvTitle));
    all.findViewById(R.id.layoutDelete).performClick();
    confirm(all);
    AppDriver.waitUntil(() -> documentRows() == 2);
    assertEquals(2, list(new File(all.getFilesDir(), "documents")).size());
    // The screen stays while documents remain.
    assertFalse(all.isFinishing());

    all.findViewById(R.id.buttonSelect).performClick();
    all.findViewById(R.id.buttonSelectAll).performClick();
    assertEquals("2 Selected", text(all, R.id.tvTitle));
    all.findViewById(R.id.layoutDelete).performClick();
    confirm(all);
    AppDriver.waitUntil(() -> documentRows() == 0);
    assertEquals(0, list(new File(all.getFilesDir(), "documents")).size());
    // Removing the last document finishes the screen.
    assertTrue(all.isFinishing());
    AppDriver.waitUntil(() -> "0".equals(text(view, R.id.tvDocumentsCount)));
  }

  @Test
  public void previewSwipesRespectsExifAndDeletesOne() throws Exception {
    byte[] turned = jpeg(6);
    List<File> images = deviceImages("plain.jpg", "turned.jpg");
    // Overwriting drops the trailing name that deviceImages appended, so this file's bytes equal
    // turned exactly and the loop can find it by content.
    Files.write(images.get(1).toPath(), turned);
    ActivityController<EditPasswordActivity> editor = newSecretEditor();
    pickAll(editor.get());
    ViewPasswordActivity view = save(editor).get();
    RecyclerView row = view.findViewById(R.id.recyclerViewDocuments);
    AppDriver.waitUntil(() -> row.getChildCount() == 2);
    // A tap on the first document's icon opens the preview.
    row.getChildAt(0).findViewById(R.id.imageCategoryIcon).performClick();
    PhotoPreviewActivity preview = open(view, PhotoPreviewActivity.class).get();

    ViewPager pager = preview.findViewById(R.id.vpPhotos);
    int turnedPages = 0;
    // With two pages both page fragments exist at once. The loop expects every fragment here to be
    // a page with a documentPath argument.
    for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
      File shown = new File(page.requireArguments().getString("documentPath"));
      boolean isTurned = Arrays.equals(turned, Files.readAllBytes(shown.toPath()));
      SubsamplingScaleImageView photo = page.requireView().findViewById(R.id.ivPhotoPreview);
      assertEquals(isTurned ? 90 : 0, photo.getOrientation());
      assertTrue(photo.isZoomEnabled());
      turnedPages += isTurned ? 1 : 0;
    }
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(1, turnedPages);
    // Jumps to the second page without animation before deleting it.
    pager.setCurrentItem(1, false);
    AppDriver.idle();
    preview.findViewById(R.id.ivToolbarDelete).performClick();
    confirm(preview);
    AppDriver.waitUntil(preview::isFinishing);
    assertEquals(1, documentRows());
    File[] left = new File(preview.getFilesDir(), "documents").listFiles();
    assertEquals(1, left.length);
    // Picked newest first, so the second page showed the plain photo, and the turned one is left.
    assertArrayEquals(turned, Files.readAllBytes(left[0].toPath()));
    // The preview has finished, so its result goes back to the view screen.
    answer(view, preview);
    AppDriver.waitUntil(() -> "1".equals(text(view, R.id.tvDocumentsCount)));
  }

  @Test
  public void upgradeFromBelowVersion30RenamesDoubleExtensions() throws Exception {
    deviceImages("scan.jpgjpg");
    ActivityController<EditPasswordActivity> editor = newSecretEditor();
    pickAll(editor.get());
    save(editor);
    Context app = RuntimeEnvironment.getApplication();
    File documents = new File(app.getFilesDir(), "documents");
    String stored = list(documents).get(0);
    // The doubled extension survives picking and saving, which gives the upgrade something to
    // rename.
    assertTrue(stored.endsWith(".jpgjpg"));

    // Records version 30 as the previous install, then fires the broadcast the system sends after
    // an update.
    SettingsPreferences.INSTANCE.setAppVersion(app, 30);
    app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    AppDriver.idle();
    // At 30 nothing changes.
    assertEquals(Collections.singletonList(stored), list(documents));

    SettingsPreferences.INSTANCE.setAppVersion(app, 29);
    app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    AppDriver.idle();
    // For example "x.jpgjpg" becomes "x.jpg".
    String renamed = stored.replace("jpgjpg", "jpg");
    assertEquals(Collections.singletonList(renamed), list(documents));
    // Checks the row's file_name and document_type together, joined by a space.
    assertEquals(renamed + " jpg", query("SELECT file_name || ' ' || document_type FROM document"));
  }

  // ---- helpers ----

  private ActivityController<EditPasswordActivity> newSecretEditor() {
    // Goes from a first-run main screen to a new secret's editor. The editor opens TitleActivity
    // at once, and its first suggestion is picked and returned. The controller is returned so that
    // save can later tear the editor down.
    MainActivity main = AppDriver.firstRun();
    main.findViewById(R.id.llNew).performClick();
    ActivityController<EditPasswordActivity> editor = open(main, EditPasswordActivity.class);
    ActivityController<TitleActivity> title = open(editor.get(), TitleActivity.class);
    RecyclerView suggestions = title.get().findViewById(R.id.rvTitleSuggestions);
    suggestions.getChildAt(0).performClick();
    answer(editor.get(), title.get());
    return editor;
  }

  /** Saves the editor's new secret, then opens it from the Passwords list. */
  private ActivityController<ViewPasswordActivity> save(ActivityController<EditPasswordActivity> editor) {
    // Fills the first field so that Save has something to store.
    RecyclerView fields = editor.get().findViewById(R.id.rvFields);
    ((EditText) fields.getChildAt(0).findViewById(R.id.editText)).setText("me@example.com");
    editor.get().findViewById(R.id.buttonSave).performClick();
    AppDriver.waitUntil(() -> editor.get().isFinishing());
    MainActivity main = AppDriver.main().get();
    // The main screen receives the editor's result before the editor is destroyed.
    answer(main, editor.get());
    // Takes the finished editor through its full teardown.
    editor.pause().stop().destroy();
    // The Passwords list is found by the type of its adapter, not by an ID.
    RecyclerView list = find(main.getWindow().getDecorView(), PasswordsAdapter.class);
    AppDriver.waitUntil(() -> list.getChildCount() > 0);
    list.getChildAt(0).performClick();
    return open(main, ViewPasswordActivity.class);
  }

  /** Add document → Gallery → Select, every image, OK. */
  private void pickAll(FragmentActivity host) {
    GalleryActivity gallery = openGallery(host).get();
    GridView grid = gallery.findViewById(R.id.gvGallery);
    gallery.findViewById(R.id.buttonSelect).performClick();
    // In select mode each tap selects one item. This needs a child view for every position, which
    // openGallery waits for.
    for (int i = 0; i < grid.getCount(); i++) grid.performItemClick(grid.getChildAt(i), i, i);
    gallery.findViewById(R.id.buttonOkay).performClick();
    answer(host, gallery);
  }

  private ActivityController<GalleryActivity> openGallery(FragmentActivity host) {
    // Granting storage up front keeps a permission prompt from coming between the picker and the
    // gallery.
    shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    host.findViewById(R.id.buttonAddDocument).performClick();
    AppDriver.idle();
    picker(host).getDialog().findViewById(R.id.tvGallery).performClick();
    AppDriver.idle();
    ActivityController<GalleryActivity> gallery = open(host, GalleryActivity.class);
    GridView grid = gallery.get().findViewById(R.id.gvGallery);
    // Waits until the images are loaded and each has its own child view, since callers tap
    // getChildAt(i).
    AppDriver.waitUntil(() -> grid.getCount() > 0 && grid.getChildCount() == grid.getCount());
    return gallery;
  }

  /** The device images that the cache's documents folder holds copies of, by name. */
  private static List<String> copiedFrom(List<File> images) throws IOException {
    // Each cached copy is compared in full against every device image. Each image ends with its
    // own name, so a copy matches only the image with that name. Sorting makes the result
    // independent of listing order.
    List<String> names = new ArrayList<>();
    for (File copy : new File(RuntimeEnvironment.getApplication().getCacheDir(), "documents").listFiles()) {
      for (File image : images) {
        if (Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()))) {
          names.add(image.getName());
        }
      }
    }
    Collections.sort(names);
    return names;
  }

  private static List<String> list(File dir) {
    String[] names = dir.list();
    // A folder that does not exist yet counts as empty. Names come in File.list order, which is
    // unspecified, so callers use only the size or a lone entry.
    return names == null ? Collections.emptyList() : Arrays.asList(names);
  }

  private static int documentRows() {
    // The count comes back as text from query and is parsed here.
    return Integer.parseInt(query("SELECT COUNT(*) FROM document"));
  }

  private static String query(String sql) {
    // Opens the app's database and runs raw SQL. The cursor is closed by try-with-resources. The
    // test fails if there is no row, and otherwise returns the first column of the first row as
    // text.
    try (Cursor c = SVDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication(), GlobalScope.INSTANCE)
        .query(sql, null)) {
      assertTrue(c.moveToFirst());
      return c.getString(0);
    }
  }

  private static RecyclerView find(View view, Class<?> adapterType) {
    // Searches depth-first and returns the first RecyclerView whose adapter has the given type, or
    // null if there is none.
    if (view instanceof RecyclerView && adapterType.isInstance(((RecyclerView) view).getAdapter())) {
      return (RecyclerView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterType);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static DocumentPickerDialog picker(FragmentActivity host) {
    // The picker is tagged with its class's full name, whereas confirm looks the alert up by its
    // simple name.
    return (DocumentPickerDialog) host.getSupportFragmentManager()
        .findFragmentByTag(DocumentPickerDialog.class.getName());
  }

  /** Clicks the positive button of the confirmation the screen shows. */
  private static void confirm(FragmentActivity activity) {
    // The idle lets the dialog be committed before the lookup. Afterwards the button's work runs
    // before the test goes on.
    AppDriver.idle();
    AlertDialogFragment alert = (AlertDialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag(AlertDialogFragment.class.getSimpleName());
    // buttonDelete serves as the positive button of every confirmation, including the settings
    // prompt.
    alert.getDialog().findViewById(R.id.buttonDelete).performClick();
    AppDriver.idle();
  }

  /** A JPEG with an EXIF segment (APP1) whose one tag, Orientation, holds the given value. */
  private static byte[] jpeg(int orientation) {
    // The segment goes right after the first two bytes of a plain JPEG, ahead of the rest. The
    // value is cast to a byte, so only 0 to 255 fit. The preview test expects jpeg(6) to show at
    // 90 degrees.
    byte[] plain = jpeg();
    byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
      0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(plain, 0, 2);
    out.write(exif, 0, exif.length);
    out.write(plain, 2, plain.length - 2);
    return out.toByteArray();
  }

  private static byte[] jpeg() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A 4 by 4 bitmap is compressed to JPEG at quality 90.
    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    return out.toByteArray();
  }

  /** The system's permission prompt answers: all that was asked for, granted or denied. */
  private static List<String> answerPermissions(Activity activity, boolean grant) {
    // The prompt shows up as the next started activity. Its action and extra names are the
    // platform's permission-request keys.
    Intent prompt = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
    String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    int[] results = new int[asked.length];
    Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    // The shadow application must also hold a grant, so that later permission checks pass.
    if (grant) shadowOf(activity.getApplication()).grantPermissions(asked);
    shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    AppDriver.idle();
    // Callers get back the names that were asked for.
    return Arrays.asList(asked);
  }

  /** Starts the activity that {@code from} last started, its intent marshalled as Android does. */
  private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
    // Takes the next started intent from the queue, so each launch can be opened only once. It
    // fails unless the intent targets type. setup takes the new activity through to resumed and
    // visible.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    ActivityController<T> controller = Robolectric.buildActivity(type, marshalled(next)).setup();
    AppDriver.idle();
    return controller;
  }

  /** Android hands extras between activities as parcels, never as the sender's own objects. */
  private static Intent marshalled(Intent intent) {
    // Passes null through, since a finished screen may set no result intent.
    if (intent == null) return null;
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    // Reading has to start from the beginning of the parcel.
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  /** Hands the finished callee's result to the caller, as Android would. */
  private static void answer(Activity caller, Activity callee) {
    Intent started;
    do {
      // Skips launches without a component, such as the permission prompt and the capture intent,
      // and launches of other classes, until it finds the callee's entry.
      started = shadowOf(caller).getNextStartedActivityForResult().intent;
    } while (started.getComponent() == null
        || !callee.getClass().getName().equals(started.getComponent().getClassName()));
    // A result is handed back only once the callee has finished.
    assertTrue(callee.isFinishing());
    shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(),
        marshalled(shadowOf(callee).getResultIntent()));
    AppDriver.idle();
  }

  /** Images on the device: JPEG files, and the media store's rows for them (oldest first). */
  private static List<File> deviceImages(String... names) throws IOException {
    // Files go under the app's external files folder in DCIM.
    File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
    dir.mkdirs();
    List<File> files = new ArrayList<>();
    for (String name : names) {
      File file = new File(dir, name);
      // Bytes after the end-of-image marker tell the copies apart; decoders ignore them.
      Files.write(file.toPath(), (new String(jpeg(), StandardCharsets.ISO_8859_1) + name)
          .getBytes(StandardCharsets.ISO_8859_1));
      files.add(file);
    }
    ProviderInfo info = new ProviderInfo();
    info.authority = MediaStore.AUTHORITY;
    // The provider is registered under the media store's authority, and its files is this very
    // list. Later removals from the returned list therefore drop rows, as the gallery test does.
    Robolectric.buildContentProvider(MediaStoreRows.class).create(info).get().files = files;
    return files;
  }

  /** The device's media store: one row per image, dated in the order given. */
  public static class MediaStoreRows extends ContentProvider {
    /**
     * Stays empty until deviceImages sets it.
     */
    List<File> files = Collections.emptyList();

    /**
     * Ignores the URI, selection and arguments, and fills only the columns asked for. _ID counts
     * from 1, DATA is the file path, the type is always image/jpeg, DATE_ADDED is the base plus
     * the index, and other columns are null. For example, [old, mid, new] yields IDs 1, 2 and 3,
     * each dated later than the one before.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      List<Object[]> rows = new ArrayList<>();
      for (int i = 0; i < files.size(); i++) {
        Object[] row = new Object[projection.length];
        for (int c = 0; c < projection.length; c++) {
          String column = projection[c];
          row[c] = column.equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
              : column.equals(MediaStore.Images.Media.DATA) ? files.get(i).getPath()
              : column.equals(MediaStore.Images.Media.MIME_TYPE) ? "image/jpeg"
              : column.equals(MediaStore.Images.Media.DATE_ADDED) ? (Object) (1_600_000_000L + i) : null;
        }
        rows.add(row);
      }
      // Rows are reversed to newest first only for a case-insensitive "date_added desc", spaces
      // allowed; any other order keeps them oldest first.
      if (sortOrder != null && sortOrder.matches("(?i)\\s*date_added\\s+desc\\s*")) Collections.reverse(rows);
      MatrixCursor cursor = new MatrixCursor(projection);
      for (Object[] row : rows) cursor.addRow(row);
      return cursor;
    }

    /**
     * Returning true reports the provider as loaded.
     */
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    /**
     * Writes change nothing; the rows come only from files.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }
}
