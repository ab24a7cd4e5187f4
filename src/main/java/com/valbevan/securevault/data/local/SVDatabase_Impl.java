/*
 * Builds the SQLite open helper for SVDatabase at schema version 3 and hands out one lazily
 * created instance of each DAO. RoomOpenHelper drives the delegate below. For a new file it calls
 * createAllTables and then onCreate. On a destructive migration it calls dropAllTables. On an
 * upgrade it runs onPreMigrate, then the builder's migrations, then onPostMigrate, and
 * onValidateSchema then checks the result. onOpen runs last on every open. The same seven table
 * names appear in the create, drop, validate, invalidation-tracker and clear steps, so adding or
 * renaming a table means changing all five together.
 */
package com.valbevan.securevault.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.valbevan.securevault.data.local.dao.AuthenticationDao;
import com.valbevan.securevault.data.local.dao.AuthenticationDaoImpl;
import com.valbevan.securevault.data.local.dao.CategoryDao;
import com.valbevan.securevault.data.local.dao.CategoryDaoImpl;
import com.valbevan.securevault.data.local.dao.DocumentDao;
import com.valbevan.securevault.data.local.dao.DocumentDaoImpl;
import com.valbevan.securevault.data.local.dao.FieldDao;
import com.valbevan.securevault.data.local.dao.FieldDaoImpl;
import com.valbevan.securevault.data.local.dao.FieldMasterDaoImpl;
import com.valbevan.securevault.data.local.dao.FieldTypeDaoImpl;
import com.valbevan.securevault.data.local.dao.FileDao;
import com.valbevan.securevault.data.local.dao.GroupDao;
import com.valbevan.securevault.data.local.dao.SecretDao;
import com.valbevan.securevault.data.local.dao.SecretDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room.databaseBuilder looks up by name for SVDatabase. createAllTables
 * creates the same version 3 tables, indexes and foreign keys that Migration2To3 leaves behind,
 * and onValidateSchema checks a database against that schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SVDatabase_Impl extends SVDatabase {
  // Each DAO field starts null and its getter fills it at most once; volatile lets the getter's
  // unlocked first check see an instance that another thread created.
  private volatile AuthenticationDao authenticationDao;

  private volatile CategoryDao categoryDao;

  private volatile SecretDao secretDao;

  private volatile FieldDao fieldDao;

  private volatile GroupDao fieldMasterDao;

  private volatile FileDao fieldTypeDao;

  private volatile DocumentDao documentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 3 passed to Delegate is the schema version, so a file with a lower stored version goes
    // through migrations. IDENTITY_HASH is passed as both the current and the legacy hash, so this
    // one value is the only hash accepted when a file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Runs for a new file and again after dropAllTables; an upgraded file is brought to this
        // layout by migrations instead. IF NOT EXISTS leaves a table that is already present
        // untouched rather than failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `authentication` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `password` TEXT NOT NULL, `no_of_attempts` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `created_at` INTEGER)");
        // name carries both a UNIQUE constraint and the unique index below, so inserting a second
        // category with the same name fails. display_order is 0 for rows inserted without it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT UNIQUE NOT NULL, `count` INTEGER NOT NULL, `is_predefined` INTEGER NOT NULL, `display_order` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_category_name` ON `category` (`name`)");
        // Foreign keys are switched on in onOpen, and with them NO ACTION is enforced. Deleting a
        // category that a secret still references fails when the statement ends, and so does
        // inserting a secret whose category_id matches no category.
        db.execSQL("CREATE TABLE IF NOT EXISTS `secret` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `primary_field_id` INTEGER NOT NULL DEFAULT 0, `primary_field_value` TEXT, `created_at` INTEGER, `modified_at` INTEGER, `is_fav` INTEGER NOT NULL DEFAULT 0, `fav_display_order` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`category_id`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // group_id is a plain number with default 0, not a foreign key. field_type defaults to the
        // text Text, so a row inserted without it reads back as Text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `field` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secret_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL DEFAULT 0, `title` TEXT NOT NULL, `value` TEXT NOT NULL, `field_type` TEXT NOT NULL DEFAULT 'Text', FOREIGN KEY(`secret_id`) REFERENCES `secret`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `document` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `secret_id` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `document_type` TEXT NOT NULL, `created_at` INTEGER, FOREIGN KEY(`secret_id`) REFERENCES `secret`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `field_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `field_master` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `is_predefined` INTEGER NOT NULL, `field_type_id` INTEGER NOT NULL, FOREIGN KEY(`field_type_id`) REFERENCES `field_type`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION)");
        // The index is unique on the pair, so one title may appear under several field_type_id
        // values. Inserting field_type_id 2 with the same title twice fails on the second insert.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_field_master` ON `field_master` (`field_type_id`, `title`)");
        // On each open Room reads the row with id 42 and compares its hash with IDENTITY_HASH.
        // INSERT OR REPLACE keeps that to a single row even when this runs again after a
        // destructive migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // room_master_table is not dropped here; createAllTables, which runs after a destructive
        // migration, overwrites its row.
        db.execSQL("DROP TABLE IF EXISTS `authentication`");
        db.execSQL("DROP TABLE IF EXISTS `category`");
        db.execSQL("DROP TABLE IF EXISTS `secret`");
        db.execSQL("DROP TABLE IF EXISTS `field`");
        db.execSQL("DROP TABLE IF EXISTS `document`");
        db.execSQL("DROP TABLE IF EXISTS `field_type`");
        db.execSQL("DROP TABLE IF EXISTS `field_master`");
        // mCallbacks holds the callbacks added on the builder and is null when none were. Each
        // callback is told only after every table is gone.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs after createAllTables for a new file, so builder callbacks see the empty tables. It
        // does not run when an existing file is opened.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase is set first so that the tracker set-up and the callbacks below work on this
        // connection.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Each block builds the expected TableInfo for one table, reads the real one with
        // TableInfo.read, and returns at the first difference, so an error names only that one
        // table. The Column arguments are the name, the SQL type, NOT NULL, the position in the
        // primary key (1 for id, 0 otherwise), the default as SQL text, and the origin.
        final HashMap<String, TableInfo.Column> _columnsAuthentication = new HashMap<String, TableInfo.Column>(5);
        _columnsAuthentication.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthentication.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthentication.put("no_of_attempts", new TableInfo.Column("no_of_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAuthentication.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // created_at passes false for NOT NULL, matching the nullable column in createAllTables; a
        // migration that added it as NOT NULL would fail this check.
        _columnsAuthentication.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthentication = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAuthentication = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAuthentication = new TableInfo("authentication", _columnsAuthentication, _foreignKeysAuthentication, _indicesAuthentication);
        final TableInfo _existingAuthentication = TableInfo.read(db, "authentication");
        // A false result makes Room refuse to open the database and report the Expected and Found
        // layouts side by side.
        if (!_infoAuthentication.equals(_existingAuthentication)) {
          return new RoomOpenHelper.ValidationResult(false, "authentication(com.valbevan.securevault.data.local.entity.Authentication).\n"
                  + " Expected:\n" + _infoAuthentication + "\n"
                  + " Found:\n" + _existingAuthentication);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("is_predefined", new TableInfo.Column("is_predefined", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as SQL text. DEFAULT 0 reads back as 0, so a migration that
        // added display_order without a default fails here.
        _columnsCategory.put("display_order", new TableInfo.Column("display_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
        // The index is expected to be unique, over name only, ascending, with one order entry per
        // column.
        _indicesCategory.add(new TableInfo.Index("index_category_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(db, "category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(com.valbevan.securevault.data.local.entity.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsSecret = new HashMap<String, TableInfo.Column>(9);
        _columnsSecret.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // primary_field_id, is_fav and fav_display_order default to 0 as in createAllTables, while
        // primary_field_value, created_at and modified_at may be NULL.
        _columnsSecret.put("primary_field_id", new TableInfo.Column("primary_field_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("primary_field_value", new TableInfo.Column("primary_field_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("is_fav", new TableInfo.Column("is_fav", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSecret.put("fav_display_order", new TableInfo.Column("fav_display_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSecret = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns; here secret.category_id must point at
        // category.id.
        _foreignKeysSecret.add(new TableInfo.ForeignKey("category", "NO ACTION", "NO ACTION", Arrays.asList("category_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSecret = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSecret = new TableInfo("secret", _columnsSecret, _foreignKeysSecret, _indicesSecret);
        final TableInfo _existingSecret = TableInfo.read(db, "secret");
        if (!_infoSecret.equals(_existingSecret)) {
          return new RoomOpenHelper.ValidationResult(false, "secret(com.valbevan.securevault.data.local.entity.Secret).\n"
                  + " Expected:\n" + _infoSecret + "\n"
                  + " Found:\n" + _existingSecret);
        }
        final HashMap<String, TableInfo.Column> _columnsField = new HashMap<String, TableInfo.Column>(6);
        _columnsField.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsField.put("secret_id", new TableInfo.Column("secret_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsField.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsField.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsField.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default keeps its quotes, 'Text', because it is compared as the SQL literal; Text
        // without quotes would not match.
        _columnsField.put("field_type", new TableInfo.Column("field_type", "TEXT", true, 0, "'Text'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysField = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysField.add(new TableInfo.ForeignKey("secret", "NO ACTION", "NO ACTION", Arrays.asList("secret_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesField = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoField = new TableInfo("field", _columnsField, _foreignKeysField, _indicesField);
        final TableInfo _existingField = TableInfo.read(db, "field");
        if (!_infoField.equals(_existingField)) {
          return new RoomOpenHelper.ValidationResult(false, "field(com.valbevan.securevault.data.local.entity.Field).\n"
                  + " Expected:\n" + _infoField + "\n"
                  + " Found:\n" + _existingField);
        }
        final HashMap<String, TableInfo.Column> _columnsDocument = new HashMap<String, TableInfo.Column>(5);
        _columnsDocument.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("secret_id", new TableInfo.Column("secret_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("document_type", new TableInfo.Column("document_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDocument.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocument = new HashSet<TableInfo.ForeignKey>(1);
        // document references secret the same way field does, so with foreign keys on, a secret
        // can only be deleted after its field and document rows are gone.
        _foreignKeysDocument.add(new TableInfo.ForeignKey("secret", "NO ACTION", "NO ACTION", Arrays.asList("secret_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocument = new TableInfo("document", _columnsDocument, _foreignKeysDocument, _indicesDocument);
        final TableInfo _existingDocument = TableInfo.read(db, "document");
        if (!_infoDocument.equals(_existingDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "document(com.valbevan.securevault.data.local.entity.Document).\n"
                  + " Expected:\n" + _infoDocument + "\n"
                  + " Found:\n" + _existingDocument);
        }
        final HashMap<String, TableInfo.Column> _columnsFieldType = new HashMap<String, TableInfo.Column>(2);
        _columnsFieldType.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldType.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFieldType = new TableInfo("field_type", _columnsFieldType, _foreignKeysFieldType, _indicesFieldType);
        final TableInfo _existingFieldType = TableInfo.read(db, "field_type");
        if (!_infoFieldType.equals(_existingFieldType)) {
          return new RoomOpenHelper.ValidationResult(false, "field_type(com.valbevan.securevault.data.local.entity.FieldType).\n"
                  + " Expected:\n" + _infoFieldType + "\n"
                  + " Found:\n" + _existingFieldType);
        }
        final HashMap<String, TableInfo.Column> _columnsFieldMaster = new HashMap<String, TableInfo.Column>(4);
        _columnsFieldMaster.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldMaster.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldMaster.put("is_predefined", new TableInfo.Column("is_predefined", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldMaster.put("field_type_id", new TableInfo.Column("field_type_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldMaster = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysFieldMaster.add(new TableInfo.ForeignKey("field_type", "NO ACTION", "NO ACTION", Arrays.asList("field_type_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesFieldMaster = new HashSet<TableInfo.Index>(1);
        // Column order matters here: the index is on field_type_id and then title, each ascending,
        // as created in createAllTables.
        _indicesFieldMaster.add(new TableInfo.Index("index_field_master", true, Arrays.asList("field_type_id", "title"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoFieldMaster = new TableInfo("field_master", _columnsFieldMaster, _foreignKeysFieldMaster, _indicesFieldMaster);
        final TableInfo _existingFieldMaster = TableInfo.read(db, "field_master");
        if (!_infoFieldMaster.equals(_existingFieldMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "field_master(com.valbevan.securevault.data.local.entity.FieldMaster).\n"
                  + " Expected:\n" + _infoFieldMaster + "\n"
                  + " Found:\n" + _existingFieldMaster);
        }
        // Reached only when all seven tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // config.name is the file name set on the builder. The builder's factory turns this
    // configuration into the helper, and _openCallback drives that helper when it opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Written to room_master_table; a file that holds another hash is refused on open.
   */
  private static final String IDENTITY_HASH = "6f1c2b8e0d4a4f3c9a7e5b1d2c3f4a50";

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS tables or views exist. A write to any table in the list
    // notifies observers of that table, such as the LiveData from observeExists in
    // AuthenticationDaoImpl.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "authentication","category","secret","field","document","field_type","field_master");
  }

  @Override
  public void clearAllTables() {
    // Emptying every table is blocking work, so calling this on the main thread throws unless the
    // builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferred, so the rows can go in any order within the transaction.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // category is emptied while secret rows still point at it. The deferred check runs only at
      // commit, when secret, field and document are empty as well, so nothing fails; the same
      // holds for field_type and field_master.
      _db.execSQL("DELETE FROM `authentication`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `secret`");
      _db.execSQL("DELETE FROM `field`");
      _db.execSQL("DELETE FROM `document`");
      _db.execSQL("DELETE FROM `field_type`");
      _db.execSQL("DELETE FROM `field_master`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint moves the write-ahead log back into the main file, and VACUUM then rebuilds
      // the file to drop the freed pages. VACUUM cannot run inside a transaction, so it is skipped
      // when this call is nested in an outer transaction that is still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // DateConverter is created by the DAOs themselves, so no converter has to be handed to the
    // builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AuthenticationDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CategoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SecretDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FieldDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(GroupDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(FileDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(DocumentDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No automatic migrations are declared, so both this set and the list below are empty, and
    // upgrades depend on what the builder is given.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public AuthenticationDao getAuthenticationDao() {
    // Double-checked creation: the first read skips the lock once the DAO exists, and the second
    // read inside the lock stops two threads from each creating one. Every getter below follows
    // the same pattern.
    if (authenticationDao != null) {
      return authenticationDao;
    } else {
      synchronized(this) {
        if(authenticationDao == null) {
          authenticationDao = new AuthenticationDaoImpl(this);
        }
        return authenticationDao;
      }
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public SecretDao getSecretDao() {
    if (secretDao != null) {
      return secretDao;
    } else {
      synchronized(this) {
        if(secretDao == null) {
          secretDao = new SecretDaoImpl(this);
        }
        return secretDao;
      }
    }
  }

  @Override
  public FieldDao getFieldDao() {
    if (fieldDao != null) {
      return fieldDao;
    } else {
      synchronized(this) {
        if(fieldDao == null) {
          fieldDao = new FieldDaoImpl(this);
        }
        return fieldDao;
      }
    }
  }

  @Override
  public GroupDao getFieldMasterDao() {
    if (fieldMasterDao != null) {
      return fieldMasterDao;
    } else {
      synchronized(this) {
        if(fieldMasterDao == null) {
          fieldMasterDao = new FieldMasterDaoImpl(this);
        }
        return fieldMasterDao;
      }
    }
  }

  @Override
  public FileDao getFieldTypeDao() {
    if (fieldTypeDao != null) {
      return fieldTypeDao;
    } else {
      synchronized(this) {
        if(fieldTypeDao == null) {
          fieldTypeDao = new FieldTypeDaoImpl(this);
        }
        return fieldTypeDao;
      }
    }
  }

  @Override
  public DocumentDao getDocumentDao() {
    if (documentDao != null) {
      return documentDao;
    } else {
      synchronized(this) {
        if(documentDao == null) {
          // Each DAO instance belongs to this database object, so another SVDatabase_Impl gets its
          // own set.
          documentDao = new DocumentDaoImpl(this);
        }
        return documentDao;
      }
    }
  }
}
