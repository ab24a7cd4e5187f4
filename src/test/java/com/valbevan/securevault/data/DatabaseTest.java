/*
 * Checks SVDatabase as the app opens it. One test launches a fresh install and counts the
 * predefined rows. The other writes a version-2 file with raw SQLite under the name the app opens,
 * launches, unlocks with the PIN, and checks both the dashboard's text and the migrated tables.
 * rows reads any query through the app's own database instance.
 */
package com.valbevan.securevault.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.biometrics.BiometricManager;

import com.valbevan.securevault.AppDriver;
import com.valbevan.securevault.data.local.SVDatabase;
import com.valbevan.securevault.ui.dashboard.MainActivity;
import com.valbevan.securevault.ui.lockscreen.LockActivity;

import java.io.File;

import kotlinx.coroutines.GlobalScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** SVDatabase as the app opens it: a fresh install, and an upgrade from version 2. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Joins a row's columns with | and ends it with a newline; a NULL column prints as null, so
   * COUNT(*) of 7 reads 7 followed by a newline.
   */
  private String rows(String sql) {
    SVDatabase db = SVDatabase.Companion.getDatabase(app, GlobalScope.INSTANCE);
    StringBuilder out = new StringBuilder();
    try (Cursor c = db.query(sql, null)) {
      while (c.moveToNext()) {
        for (int i = 0; i < c.getColumnCount(); i++) out.append(i == 0 ? "" : "|").append(c.getString(i));
        out.append('\n');
      }
    }
    return out.toString();
  }

  @Test
  public void freshInstallHoldsThePredefinedData() {
    AppDriver.launch();
    // Launch opens the database while predefined rows may still be written, so the check polls
    // until field_master has all 7.
    AppDriver.waitUntil(() -> rows("SELECT COUNT(*) FROM field_master").equals("7\n"));
    assertEquals("14|10\n", rows("SELECT (SELECT COUNT(*) FROM category), (SELECT COUNT(*) FROM field_type)"));
    assertEquals("Password|TextPassword\n", rows("SELECT m.title, t.name FROM field_master m "
        + "JOIN field_type t ON t.id = m.field_type_id WHERE m.title = 'Password'"));
  }

  @Test
  public void versionTwoOpensAsVersionThreeWithTheSamePinAndSecret() {
    // The old file is written before launch under the app's database name, so the app finds
    // version 2 and upgrades it.
    File file = app.getDatabasePath("pass_vault.db");
    file.getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
    old.execSQL("CREATE TABLE authentication (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, password TEXT NOT NULL, "
        + "no_of_attempts INTEGER NOT NULL, is_active INTEGER NOT NULL, created_at INTEGER, session TEXT)");
    old.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, "
        + "count INTEGER NOT NULL, is_predefined INTEGER NOT NULL)");
    old.execSQL("CREATE TABLE pass_packs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, category_id INTEGER NOT NULL, "
        + "title TEXT NOT NULL, primary_value TEXT, created_at INTEGER, modified_at INTEGER)");
    old.execSQL("CREATE TABLE key_value_pairs (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pass_pack_id INTEGER NOT NULL, "
        + "key TEXT NOT NULL, value TEXT NOT NULL, value_type INTEGER NOT NULL)");
    // One active authentication row; the test later expects typing 123456 to unlock with it.
    old.execSQL("INSERT INTO authentication (password, no_of_attempts, is_active, created_at) VALUES ('MTIzNDU2', 0, 1, 1)");
    // The categories get ids 1 to 5 in this order, so category_id 3 is Banking and 1 is Mail.
    for (String name : new String[] {"Mail", "Social media", "Banking", "Note", "Others"}) {
      old.execSQL("INSERT INTO categories (name, count, is_predefined) VALUES (?, 0, 1)", new Object[] {name});
    }
    old.execSQL("INSERT INTO pass_packs (category_id, title, primary_value, created_at, modified_at) VALUES (3, 'Bank', 'user', 5, 6)");
    old.execSQL("INSERT INTO key_value_pairs (pass_pack_id, key, value, value_type) VALUES (1, 'User', 'bob', 0)");
    old.execSQL("INSERT INTO key_value_pairs (pass_pack_id, key, value, value_type) VALUES (1, 'Password', 'c2VjcmV0', 2)");
    old.execSQL("INSERT INTO key_value_pairs (pass_pack_id, key, value, value_type) VALUES (1, 'Site', 'http://x', 1)");
    // A primary key name that matches none of the record's pairs.
    old.execSQL("INSERT INTO pass_packs (category_id, title, primary_value, created_at, modified_at) VALUES (1, 'Inbox', 'Login', 7, 8)");
    old.execSQL("INSERT INTO key_value_pairs (pass_pack_id, key, value, value_type) VALUES (2, 'Email', 'ann@x', 0)");
    // setVersion writes SQLite's user_version, the number the upgrade starts from.
    old.setVersion(2);
    old.close();
    // With biometrics unavailable the lock screen asks only for the PIN, so typePin alone finishes
    // it.
    ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
    biometrics.setCanAuthenticate(false);

    ActivityController<LockActivity> lock = AppDriver.launch();
    AppDriver.typePin(lock.get(), "123456");
    assertTrue(lock.get().isFinishing());
    lock.pause().stop().destroy();
    ActivityController<MainActivity> main = AppDriver.main().resume();
    AppDriver.waitUntil(() -> AppDriver.visibleText(main.get()).contains("Bank"));
    assertTrue(AppDriver.visibleText(main.get()).contains("bob"));

    assertTrue(AppDriver.visibleText(main.get()).contains("Inbox"));

    // Bank's primary value user matches its User pair despite case, giving field id 1 and value
    // bob; Inbox's Login matches no pair, giving 0 and null.
    assertEquals("Bank|Banking|1|bob\nInbox|Mail|0|null\n", rows("SELECT s.title, c.name, s.primary_field_id, s.primary_field_value "
        + "FROM secret s JOIN category c ON c.id = s.category_id ORDER BY s.id"));
    // The pairs keep their order; value_type 0 becomes Text, 1 URL and 2 TextPassword.
    assertEquals("User|bob|Text\nPassword|secret|TextPassword\nSite|http://x|URL\n",
        rows("SELECT title, value, field_type FROM field WHERE secret_id = 1 ORDER BY id"));
    // The upgrade keeps ids 1 to 3, renames two old categories and sets display orders, as these
    // rows show.
    assertEquals("Mail|1\nSocial Media|2\nBanking|3\nBlogs & Notes|13\n",
        rows("SELECT name, display_order FROM category WHERE name IN ('Mail', 'Social Media', 'Banking', 'Blogs & Notes') ORDER BY id"));
    // The upgraded file holds 8 categories, unlike the 14 of a fresh install, but the same 7 field
    // masters and 10 field types.
    assertEquals("8|7|10\n", rows("SELECT (SELECT COUNT(*) FROM category), (SELECT COUNT(*) FROM field_master), "
        + "(SELECT COUNT(*) FROM field_type)"));
  }
}
