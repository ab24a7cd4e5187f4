/*
 * Drives the dashboard from the app's start under Robolectric. Each test begins with
 * AppDriver.firstRun, creates secrets through the real editor with save, then taps rows, stars,
 * delete icons, tabs and dialogs and checks lists, counts, titles and toasts. Fragments are found
 * by the tail of their class name through nested fragment managers, so the package suffix tells
 * the three AllPasswordsFragment classes apart. A list is measured and laid out in row before a
 * row is read, and waitUntil polls while the database's background work answers.
 */
package com.valbevan.securevault.dashboard;

import static com.valbevan.securevault.AppDriver.click;
import static com.valbevan.securevault.AppDriver.dialog;
import static com.valbevan.securevault.AppDriver.follow;
import static com.valbevan.securevault.AppDriver.idle;
import static com.valbevan.securevault.AppDriver.waitUntil;
import static com.valbevan.securevault.AppDriver.text;
import static com.valbevan.securevault.AppDriver.tapEndIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.locks.LockSupport;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valbevan.securevault.AppDriver;
import com.valbevan.securevault.R;
import com.valbevan.securevault.data.local.entity.Secret;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.editpassword.EditPasswordActivity;
import com.valbevan.securevault.ui.editpassword.TitleActivity;
import com.valbevan.securevault.ui.viewpassword.ViewPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The dashboard's tabs and lists, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

  /** Job 1: Passwords → All lists, opens, stars and (after asking) deletes the saved secrets. */
  @Test
  public void allListOpensStarsAndDeletes() {
    MainActivity main = AppDriver.firstRun();
    // With a fresh database the All tab shows its empty layout, whose button opens the editor just
    // as the bottom bar's New does below.
    Fragment allTab = find(main.getSupportFragmentManager(), "passwords2.AllPasswordsFragment");
    assertTrue(allTab.getView().findViewById(R.id.layoutNoContent).isShown());
    save(main, allTab.getView().findViewById(R.id.buttonNoContent), "Gmail", "me@mail.com");
    save(main, main.findViewById(R.id.llNew), "Zed bank", "zed");
    // The adapter fills from a background query, so the count is polled rather than read once.
    RecyclerView all = list(main, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll);
    waitUntil(() -> all.getAdapter().getItemCount() == 2);
    // The test expects Gmail at position 0 with a title icon, and Zed bank at 1 showing its first
    // letter instead.
    View gmail = row(all, 0);
    assertEquals("me@mail.com", text(gmail, R.id.tvSubTitle));
    assertEquals(View.VISIBLE, gmail.findViewById(R.id.ivIcon).getVisibility());
    assertEquals(R.drawable.ic_title_gmail, drawable(gmail, R.id.ivIcon));
    View zed = row(all, 1);
    assertEquals("zed", text(zed, R.id.tvSubTitle));
    assertEquals("Z", text(zed, R.id.tvFirstLetter));

    // getNextStartedActivity removes the intent it returns, so the assertNull below sees only
    // starts made after this one.
    zed.performClick();
    Intent open = shadowOf(main).getNextStartedActivity();
    assertEquals(ViewPasswordActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("Zed bank", open.<Secret>getParcelableExtra("secret").getTitle());

    // Starring refreshes the list; untilRefreshed stops in the window before the next layout, and
    // the tap there must start nothing.
    zed.findViewById(R.id.ivFavourite).performClick();
    // A tap on the row after the list refreshed and before it is laid out again is ignored.
    untilRefreshed(all);
    zed.performClick();
    assertNull(shadowOf(main).getNextStartedActivity());
    // The row is fetched again on each poll because the refresh may rebind a different view to
    // position 1.
    waitUntil(() -> drawable(row(all, 1), R.id.ivFavourite) == R.drawable.ic_favourite);
    waitUntil(() -> "Added to shortcut".equals(toast()));
    // The shortcuts list holds only starred secrets, so its count follows the star: 1 after
    // starring, 0 after un-starring.
    RecyclerView shortcuts = list(main, "passwords.AllPasswordsFragment", R.id.recyclerViewAll);
    waitUntil(() -> shortcuts.getAdapter().getItemCount() == 1);
    row(all, 1).findViewById(R.id.ivFavourite).performClick();
    waitUntil(() -> drawable(row(all, 1), R.id.ivFavourite) == R.drawable.ic_no_favourite);
    waitUntil(() -> "Removed from shortcut".equals(toast()));
    waitUntil(() -> shortcuts.getAdapter().getItemCount() == 0);

    // Delete first asks: Cancel must leave both rows; Delete removes Gmail, so Zed bank moves up
    // to position 0.
    row(all, 0).findViewById(R.id.ivDelete).performClick();
    idle();
    // getLatestDialog returns the dialog shown last, here the confirmation the delete icon opened.
    ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel).performClick();
    idle();
    assertEquals(2, all.getAdapter().getItemCount());
    row(all, 0).findViewById(R.id.ivDelete).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
    waitUntil(() -> all.getAdapter().getItemCount() == 1);
    assertEquals("Zed bank", text(row(all, 0), R.id.tvTitle));
  }

  /**
   * Job 2: Passwords → Categories: the grid with counts, a category's secrets (New chooses that
   * category; star, open, delete), Back to the grid; a drag that stays keeps the category open,
   * another page leaves it.
   */
  @Test
  public void categoriesGridOpensACategory() {
    MainActivity main = AppDriver.firstRun();
    save(main, main.findViewById(R.id.llNew), "Gmail", "me@mail.com");
    ViewPager pager = main.findViewById(R.id.viewPager);
    TabLayout tabs = main.findViewById(R.id.tabLayout);
    // Tab 1 is the categories grid; Mail counts 1 because save picked Mail in its category dialog.
    tabs.getTabAt(1).select();
    idle();
    RecyclerView grid = list(main, "CategoriesFragment", R.id.rvCategories);
    assertEquals("1", text(cell(grid, "Mail"), R.id.textCount));
    assertEquals("0", text(cell(grid, "Banking"), R.id.textCount));
    // Opening a category sets the toolbar title to its name and shows its secrets in
    // SecretsByCategoryFragment.
    cell(grid, "Banking").performClick();
    idle();
    assertEquals("Banking", text(main, R.id.tvTitle));
    Fragment banking = find(main.getSupportFragmentManager(), "SecretsByCategoryFragment");
    assertTrue(banking.getView().findViewById(R.id.layoutNoContent).isShown());
    // A 40-pixel drag does not move the pager to another page, so the category fragment must stay
    // added.
    pager.beginFakeDrag();
    pager.fakeDragBy(-40);
    pager.endFakeDrag();
    idle();
    assertTrue("a drag that stays keeps the category", banking.isAdded());

    // The test expects New from inside Banking to file the secret there, so it appears in this
    // category's list; save's dialog branch runs only if the editor is still open after Save.
    save(main, main.findViewById(R.id.llNew), "Zed bank", "zed");
    assertEquals("Banking", text(main, R.id.tvTitle));
    RecyclerView secrets = banking.getView().findViewById(R.id.recyclerViewAll);
    waitUntil(() -> secrets.getAdapter().getItemCount() == 1);
    View zed = row(secrets, 0);
    assertEquals("Zed bank", text(zed, R.id.tvTitle));
    zed.findViewById(R.id.ivFavourite).performClick();
    waitUntil(() -> drawable(row(secrets, 0), R.id.ivFavourite) == R.drawable.ic_favourite);
    waitUntil(() -> "Added to shortcut".equals(toast()));
    row(secrets, 0).performClick();
    assertEquals(ViewPasswordActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    row(secrets, 0).findViewById(R.id.ivDelete).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
    // Deleting the category's only secret brings its empty layout back.
    waitUntil(() -> banking.getView().findViewById(R.id.layoutNoContent).isShown());

    // Back closes the category and returns to the grid; counts come from a query, so Banking's is
    // polled until it drops to 0.
    main.onBackPressed();
    idle();
    assertNull(find(main.getSupportFragmentManager(), "SecretsByCategoryFragment"));
    assertEquals(main.getString(R.string.all_secrets), text(main, R.id.tvTitle));
    RecyclerView gridAgain = list(main, "CategoriesFragment", R.id.rvCategories);
    waitUntil(() -> text(cell(gridAgain, "Banking"), R.id.textCount).equals("0"));
    assertEquals("1", text(cell(gridAgain, "Mail"), R.id.textCount));

    // Changing tab while a category is open removes it, so the next Back has nothing to pop and
    // finishes the activity.
    cell(gridAgain, "Mail").performClick();
    idle();
    assertEquals("Mail", text(main, R.id.tvTitle));
    tabs.getTabAt(0).select();
    idle();
    assertNull(find(main.getSupportFragmentManager(), "SecretsByCategoryFragment"));
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  /** Job 3: Shortcuts lists the starred secrets; un-star removes one; with none, go to Passwords. */
  @Test
  public void shortcutsListTheStarredSecrets() {
    MainActivity main = AppDriver.firstRun();
    save(main, main.findViewById(R.id.llNew), "Gmail", "me@mail.com");
    // With nothing starred the shortcuts list is empty, and its empty-state button switches to the
    // Passwords tab.
    main.findViewById(R.id.llShortcut).performClick();
    idle();
    assertEquals(main.getString(R.string.shortcuts), text(main, R.id.tvTitle));
    Fragment shortcuts = find(main.getSupportFragmentManager(), "passwords.AllPasswordsFragment");
    assertTrue(shortcuts.getView().findViewById(R.id.layoutNoContent).isShown());
    shortcuts.getView().findViewById(R.id.buttonNoContent).performClick();
    idle();
    assertEquals(main.getString(R.string.all_secrets), text(main, R.id.tvTitle));
    RecyclerView all = list(main, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll);
    assertTrue(all.isShown());
    // The star is set from the All list, then the shortcuts list must show that secret;
    // un-starring it there empties the list.
    row(all, 0).findViewById(R.id.ivFavourite).performClick();
    idle();

    main.findViewById(R.id.llShortcut).performClick();
    RecyclerView starred = shortcuts.getView().findViewById(R.id.recyclerViewAll);
    waitUntil(() -> starred.getAdapter().getItemCount() == 1);
    assertTrue(starred.isShown());
    assertEquals("Gmail", text(row(starred, 0), R.id.tvTitle));
    row(starred, 0).findViewById(R.id.ivFavourite).performClick();
    waitUntil(() -> starred.getAdapter().getItemCount() == 0);
    waitUntil(() -> "Removed from shortcut".equals(toast()));
    assertTrue(shortcuts.getView().findViewById(R.id.layoutNoContent).isShown());
  }

  /** Job 4: the toolbar's search filters by title; the clear icon empties it; Back leaves it. */
  @Test
  public void searchFiltersByTitle() {
    MainActivity main = AppDriver.firstRun();
    save(main, main.findViewById(R.id.llNew), "Gmail", "me@mail.com");
    save(main, main.findViewById(R.id.llNew), "Dropbox", "box");
    // Search hides the bottom navigation and shows a third AllPasswordsFragment with a text box
    // over the same secrets.
    main.findViewById(R.id.ivToolbarSearch).performClick();
    idle();
    assertEquals(View.GONE, main.findViewById(R.id.svBottomNavigation).getVisibility());
    Fragment search = find(main.getSupportFragmentManager(), "passwords3.AllPasswordsFragment");
    EditText box = search.getView().findViewById(R.id.etSearch);
    RecyclerView found = search.getView().findViewById(R.id.recyclerViewAll);
    assertTrue(box.isShown());
    // MAIL matching Gmail shows the filter ignores case and matches inside the title; the count is
    // read with no looper run, so the filter applies during setText.
    box.setText("MAIL");
    assertEquals(1, found.getAdapter().getItemCount());
    assertEquals("Gmail", text(row(found, 0), R.id.tvTitle));
    // Starring reloads the data; the count after it checks that the typed filter is applied again
    // to the new data.
    row(found, 0).findViewById(R.id.ivFavourite).performClick();
    waitUntil(() -> drawable(row(found, 0), R.id.ivFavourite) == R.drawable.ic_favourite);
    assertEquals("a data update keeps the search", 1, found.getAdapter().getItemCount());
    box.setText("zzz");
    assertTrue(search.getView().findViewById(R.id.layoutNoContent).isShown());
    // tapEndIcon sends a touch-up at the box's right edge, where the clear icon sits; both secrets
    // return once it is empty.
    tapEndIcon(box);
    assertEquals("", box.getText().toString());
    assertEquals(2, found.getAdapter().getItemCount());

    // Back hides the search fragment without removing it and brings back the bottom bar and the
    // All list.
    main.onBackPressed();
    idle();
    assertTrue(search.isHidden());
    assertTrue(main.findViewById(R.id.svBottomNavigation).isShown());
    assertEquals(main.getString(R.string.all_secrets), text(main, R.id.tvTitle));
    assertTrue(list(main, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll).isShown());
  }

  /** Job 5: Feedback → Rate app opens the web page with no store app, and the store when there. */
  @Test
  public void rateAppOpensTheStoreOrTheWebPage() {
    MainActivity main = AppDriver.firstRun();
    main.findViewById(R.id.llFeedback).performClick();
    idle();
    assertEquals(main.getString(R.string.feedback), text(main, R.id.tvTitle));
    // With checkActivities on, a start whose intent nothing resolves fails, so which intents
    // answer registers decides what the tap opens.
    shadowOf(main.getApplication()).checkActivities(true);
    String id = "?id=" + main.getPackageName();
    Intent web = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://play.google.com/store/apps/details" + id));
    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + id));
    // Only the web intent resolves here, so the tap opens the web page; once the store intent also
    // resolves, the next tap opens the store.
    answer(main, web, "browser");
    main.findViewById(R.id.buttonRateApp).performClick();
    assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    answer(main, store, "store");
    main.findViewById(R.id.buttonRateApp).performClick();
    assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
  }

  /** Category counts follow a save, a move to another category (in the editor) and a delete. */
  @Test
  public void categoryCountsFollowSavesMovesAndDeletes() {
    MainActivity main = AppDriver.firstRun();
    save(main, main.findViewById(R.id.llNew), "Gmail", "me@mail.com");
    save(main, main.findViewById(R.id.llNew), "Zed bank", "zed");
    RecyclerView grid = list(main, "CategoriesFragment", R.id.rvCategories);
    // Both saves pick Mail in save's dialog, so Mail reaches 2.
    waitUntil(() -> text(cell(grid, "Mail"), R.id.textCount).equals("2"));

    RecyclerView all = list(main, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll);
    // The first row is opened, edited, and moved to Banking by tapping that name in the picker's
    // list.
    row(all, 0).performClick();
    ActivityController<ViewPasswordActivity> view = follow(main, ViewPasswordActivity.class);
    view.get().findViewById(R.id.buttonEdit).performClick();
    ActivityController<EditPasswordActivity> edit = follow(view.get(), EditPasswordActivity.class);
    edit.get().findViewById(R.id.llCategoryButton).performClick();
    idle();
    Fragment picker = find(edit.get().getSupportFragmentManager(), "CategoryPickerFragment");
    RecyclerView categories = picker.getView().findViewById(R.id.rvCategories);
    for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
      TextView name = row(categories, i).findViewById(R.id.tvTemplateOrField);
      if (name.getText().toString().equals("Banking")) name.performClick();
    }
    idle();
    edit.get().findViewById(R.id.buttonSave).performClick();
    idle();
    // A typed title has no category yet: Save asks for one.
    if (!edit.get().isFinishing()) click(dialog(edit.get(), "BottomAlertDialogFragment"), "Mail");
    // After the move Banking and Mail each count 1.
    waitUntil(() -> edit.get().isFinishing());
    waitUntil(() -> text(cell(grid, "Banking"), R.id.textCount).equals("1"));
    assertEquals("1", text(cell(grid, "Mail"), R.id.textCount));

    // Row 1 is the secret still in Mail, so deleting it takes Mail to 0 and leaves Banking at 1.
    row(all, 1).findViewById(R.id.ivDelete).performClick();
    idle();
    ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
    waitUntil(() -> text(cell(grid, "Mail"), R.id.textCount).equals("0"));
    assertEquals("1", text(cell(grid, "Banking"), R.id.textCount));
  }

  /**
   * Job 6: New opens the editor; after saving, the Passwords tab shows the new secret. A rotation
   * keeps one set of tabs.
   */
  @Test
  public void newSecretShowsInPasswordsTab() {
    MainActivity main = AppDriver.firstRun();
    // Starting on Shortcuts shows that a save switches to the Passwords tab whichever tab was
    // shown.
    main.findViewById(R.id.llShortcut).performClick();
    save(main, main.findViewById(R.id.llNew), "Gmail", "me@mail.com");
    assertEquals(main.getString(R.string.all_secrets), text(main, R.id.tvTitle));
    RecyclerView all = list(main, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll);
    waitUntil(() -> all.getAdapter().getItemCount() == 1);
    assertTrue(all.isShown());
    assertEquals("Gmail", text(row(all, 0), R.id.tvTitle));

    // A rotation restores the tabs once, and one shows at a time.
    main.findViewById(R.id.llShortcut).performClick();
    // recreate stands for a rotation; a second set of tabs made beside the restored one would push
    // the fragment count above 5 or show more than one.
    MainActivity turned = AppDriver.main().recreate().get();
    idle();
    assertEquals(5, turned.getSupportFragmentManager().getFragments().size());
    assertEquals(1, shownTabs(turned));
    assertTrue(list(turned, "passwords2.AllPasswordsFragment", R.id.recyclerViewAll).isShown());
    turned.findViewById(R.id.llShortcut).performClick();
    idle();
    assertEquals(1, shownTabs(turned));
    assertTrue(find(turned.getSupportFragmentManager(), "passwords.AllPasswordsFragment").getView().isShown());
  }

  // ---- helpers ----

  /** Runs the screen's messages one by one until the list has refreshed and is not laid out yet. */
  private static void untilRefreshed(RecyclerView list) {
    // One main-looper task runs at a time so the loop can stop as soon as hasPendingAdapterUpdates
    // turns true, before a layout pass applies them; an empty looper parks 20 ms for background
    // threads, and 10 s ends the wait.
    long end = System.currentTimeMillis() + 10_000;
    while (!list.hasPendingAdapterUpdates()) {
      if (shadowOf(Looper.getMainLooper()).isIdle()) LockSupport.parkNanos(20_000_000);
      else shadowOf(Looper.getMainLooper()).runOneTask();
      assertTrue("timed out waiting", System.currentTimeMillis() < end);
    }
  }

  /**
   * Counts the activity's top-level fragments that are not hidden.
   */
  private static long shownTabs(MainActivity main) {
    return main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count();
  }

  /**
   * Saves a secret as a person would: the opener starts the editor, which asks for a title; the
   * title is typed and confirmed, the first field filled and Save pressed.
   */
  private static void save(MainActivity main, View opener, String title, String firstField) {
    // The dashboard is paused, then stopped once the editor starts, and later restarted and
    // resumed around its result, as when one activity covers another.
    opener.performClick();
    AppDriver.main().pause();
    ActivityController<EditPasswordActivity> edit = follow(main, EditPasswordActivity.class);
    AppDriver.main().stop();
    // The editor starts the title screen; its result is handed back with the intent that started
    // it, together with its result code and data.
    ActivityController<TitleActivity> pick = follow(edit.get(), TitleActivity.class);
    EditText titleBox = pick.get().findViewById(R.id.sveTitle).findViewById(R.id.editText);
    titleBox.setText(title);
    tapEndIcon(titleBox);
    shadowOf(edit.get()).receiveResult(pick.getIntent(), shadowOf(pick.get()).getResultCode(),
        shadowOf(pick.get()).getResultIntent());
    pick.pause().stop().destroy();
    idle();
    RecyclerView fields = edit.get().findViewById(R.id.rvFields);
    ((EditText) row(fields, 0).findViewById(R.id.editText)).setText(firstField);
    edit.get().findViewById(R.id.buttonSave).performClick();
    idle();
    // A typed title has no category yet: Save asks for one.
    if (!edit.get().isFinishing()) click(dialog(edit.get(), "BottomAlertDialogFragment"), "Mail");
    waitUntil(() -> edit.get().isFinishing());
    AppDriver.main().restart();
    // The dashboard receives the editor's result code with no data.
    shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit.get()).getResultCode(), null);
    AppDriver.main().resume();
    edit.pause().stop().destroy();
    idle();
  }

  /** Makes an app answer the intent, as an installed one would. */
  private static void answer(Activity activity, Intent intent, String app) {
    // A ResolveInfo for package com.example.<app> makes the shadow package manager resolve the
    // intent as if that app were installed.
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = "com.example." + app;
    info.activityInfo.name = "com.example." + app + ".Main";
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
  }

  /** The grid cell of the named category. */
  private static View cell(RecyclerView grid, String name) {
    // Each row call lays the grid out again; a name that no cell shows fails the test.
    for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
      View cell = row(grid, i);
      if (text(cell, R.id.textCategoryName).equals(name)) return cell;
    }
    throw new AssertionError("no category " + name);
  }

  /** Taps the end icon of a text box (the clear or confirm icon). */
  /** The row at the position, with the list laid out as the screen would. */
  private static View row(RecyclerView list, int position) {
    // Robolectric runs no layout pass by itself, so the list is measured 1080 px wide and at most
    // 5000 px tall and laid out; only rows inside that height get view holders.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 1080, list.getMeasuredHeight());
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** A list in the fragment whose class name ends with the given name, wherever it sits. */
  private static RecyclerView list(MainActivity main, String fragment, int id) {
    Fragment found = find(main.getSupportFragmentManager(), fragment);
    assertNotNull(fragment + " not found", found);
    return found.getView().findViewById(id);
  }

  /**
   * Searches depth first through each fragment's child manager and returns the first class name
   * ending with the name, or null.
   */
  private static Fragment find(FragmentManager fm, String name) {
    for (Fragment f : fm.getFragments()) {
      if (f.getClass().getName().endsWith(name)) return f;
      Fragment inner = find(f.getChildFragmentManager(), name);
      if (inner != null) return inner;
    }
    return null;
  }

  /** The text of the last toast (the app's toasts carry their own layout). */
  private static String toast() {
    // The app's toasts use their own view, so the text is read from its R.id.text; null when no
    // toast was shown yet.
    Toast last = ShadowToast.getLatestToast();
    return last == null ? null : text(last.getView(), R.id.text);
  }

  /**
   * Gives the resource id the image's drawable was created from, so tests compare icons by id.
   */
  private static int drawable(View root, int id) {
    return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

}
