/*
 * Defines the app's Room database at schema version 3, hands out one shared instance, seeds
 * predefined rows when the file is first created, and carries the hand-written upgrade from
 * version 2. getDatabase builds the instance under a lock, registers SeedCallback and
 * Migration2To3, then checks for an existing database file. Both that check and the seed callback
 * report through the private databaseExists LiveData, which only ever receives true. A new install
 * is filled by SeedCallback from PredefinedData on an IO coroutine, while a version 2 install goes
 * through Migration2To3, which rebuilds the old tables and inserts the same predefined rows with
 * SQL.
 */
package com.valbevan.securevault.data.local

import android.content.Context
import android.database.Cursor
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.valbevan.securevault.data.local.dao.AuthenticationDao
import com.valbevan.securevault.data.local.dao.CategoryDao
import com.valbevan.securevault.data.local.dao.DocumentDao
import com.valbevan.securevault.data.local.dao.FieldDao
import com.valbevan.securevault.data.local.dao.FileDao
import com.valbevan.securevault.data.local.dao.GroupDao
import com.valbevan.securevault.data.local.dao.SecretDao
import com.valbevan.securevault.data.local.entity.Authentication
import com.valbevan.securevault.data.local.entity.Category
import com.valbevan.securevault.data.local.entity.Document
import com.valbevan.securevault.data.local.entity.Field
import com.valbevan.securevault.data.local.entity.FieldMaster
import com.valbevan.securevault.data.local.entity.FieldType
import com.valbevan.securevault.data.local.entity.Secret
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.UnsupportedEncodingException

/**
 * These seven entities make up the version 3 schema; raising the version needs a matching
 * Migration added in getDatabase, or opening an older file fails.
 */
@Database(
    entities = [
        Authentication::class,
        Category::class,
        Secret::class,
        Field::class,
        FieldType::class,
        FieldMaster::class,
        Document::class
    ],
    version = 3,
    exportSchema = true
)
abstract class SVDatabase : RoomDatabase() {

    /**
     * Posted true when the file is found or when seeding ends; nothing here posts false, so an
     * unset value means neither has happened yet.
     */
    private val databaseExists: MutableLiveData<Boolean> = MutableLiveData()

    abstract fun getAuthenticationDao(): AuthenticationDao

    abstract fun getCategoryDao(): CategoryDao

    abstract fun getSecretDao(): SecretDao

    abstract fun getFieldDao(): FieldDao

    /**
     * Returns GroupDao, which seedDatabase uses to insert the field masters.
     */
    abstract fun getFieldMasterDao(): GroupDao

    /**
     * Returns FileDao, which seedDatabase uses to insert the field types.
     */
    abstract fun getFieldTypeDao(): FileDao

    abstract fun getDocumentDao(): DocumentDao

    /**
     * postValue rather than setValue, so this may be called from SeedCallback's IO coroutine as
     * well as from the thread calling getDatabase.
     */
    private fun postDatabaseExists() {
        databaseExists.postValue(true)
    }

    private fun checkDatabaseFile(context: Context) {
        // Room's build does not open the file, so on a first install this is usually false and the
        // seed path posts instead.
        if (context.getDatabasePath("pass_vault.db").exists())
            postDatabaseExists()
    }

    companion object Companion {

        /**
         * Volatile so the unlocked read in getDatabase sees an instance fully published by another
         * thread.
         */
        @Volatile
        private var instance: SVDatabase? = null

        private val migration = Migration2To3()

        /**
         * Double-checked locking: once built, the fast path returns without locking, and the check
         * inside synchronized stops two racing threads from each building a database. The scope is
         * kept only for SeedCallback, and the application context is used so no Activity is held.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): SVDatabase {
            if (instance != null)
                return instance!!
            synchronized(this) {
                instance?.let { return it }
                val builder = Room.databaseBuilder(
                    context.applicationContext,
                    SVDatabase::class.java,
                    "pass_vault.db"
                )
                // The callback reads instance when the file is created on first access, which
                // comes after the assignment below.
                builder.addCallback(SeedCallback(scope))
                builder.addMigrations(migration)
                builder.allowMainThreadQueries()
                instance = builder.build()
                instance!!.checkDatabaseFile(context.applicationContext)
                return instance!!
            }
        }

        private class SeedCallback(private val scope: CoroutineScope) :
            RoomDatabase.Callback() {

            /**
             * Room calls this only when it creates a new file, not when it opens and migrates a
             * version 2 file, so migrated installs rely on the rows Migration2To3 inserts. Seeding
             * runs asynchronously, so a query right after the first open can still see empty
             * tables; if instance were null, nothing would be seeded.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                val database = instance
                if (database != null) {
                    scope.launch(Dispatchers.IO) {
                        seedDatabase(database)
                        database.postDatabaseExists()
                    }
                }
            }

            // Inserts the predefined categories, field types and field masters in one transaction
            fun seedDatabase(database: SVDatabase) {
                // The masters refer to field type ids 1–10, so field types go in before them; the
                // transaction means a failure leaves none of the three lists inserted.
                database.runInTransaction(Runnable {
                    val categoryDao: CategoryDao = database.getCategoryDao()
                    categoryDao.insertAll(PredefinedData.getCategories())
                    val fieldTypeDao: FileDao = database.getFieldTypeDao()
                    fieldTypeDao.insertAll(PredefinedData.getFieldTypes())
                    val fieldMasterDao: GroupDao = database.getFieldMasterDao()
                    fieldMasterDao.insertAll(PredefinedData.getFieldMasters())
                })
            }
        }

    }

    /**
     * Converts the version 2 tables (authentication, categories, pass_packs, key_value_pairs) in a
     * fixed order: it decodes stored passwords in place, rebuilds authentication, copies
     * categories, builds secret and fills its primary field columns, copies fields, creates the
     * new tables, and drops the old ones last because earlier steps read from them.
     */
    class Migration2To3 : Migration(2, 3) {

        override fun migrate(db: SupportSQLiteDatabase) {
            var cursor: Cursor?
            var id: Int
            var value: String

            // Users: password is saved as BASE_64 string so decode it and save it as Plane String
            cursor = db.query("SELECT id, password from authentication")
            // moveToFirst runs only when rows exist, because the do-while body reads a row before
            // the first moveToNext check.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    value = cursor.getString(cursor.getColumnIndex("password"))
                    id = cursor.getInt(cursor.getColumnIndex("id"))
                    // Each row is rewritten while the cursor over the same table is still open;
                    // the value is trimmed before decoding.
                    db.execSQL(
                        "update authentication set password = ? where id = ?",
                        arrayOf<Any>(decodeBase64(value.trim()), id)
                    )
                } while (cursor.moveToNext())
            }
            cursor.close()

            // Key-Value Pairs (Values): Password value (value_type = 2)
            // is saved as BASE_64 string so decode it and save it as Plane String
            cursor = db.query("SELECT id, value from key_value_pairs where key_value_pairs.value_type = 2")
            // Only password-typed values (value_type 2) are decoded here; every other value is
            // left as it is.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    value = cursor.getString(cursor.getColumnIndex("value"))
                    id = cursor.getInt(cursor.getColumnIndex("id"))
                    db.execSQL(
                        "update key_value_pairs set value = ? where id = ?",
                        arrayOf<Any>(decodeBase64(value.trim()), id)
                    )
                } while (cursor.moveToNext())
            }
            cursor.close()

            // Recreate the authentication table through a backup copy
            db.execSQL(
                "CREATE TABLE authentication_backup ( " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`password` TEXT NOT NULL, " +
                        "`no_of_attempts` INTEGER NOT NULL, " +
                        "`is_active` INTEGER NOT NULL, " +
                        "`created_at` INTEGER);"
            )
            // Copying through a backup table and renaming gives authentication exactly the column
            // set above; only these five columns carry over.
            db.execSQL(
                "INSERT INTO authentication_backup " +
                        "SELECT id, password, no_of_attempts, is_active, created_at " +
                        "FROM authentication;"
            )
            db.execSQL("DROP TABLE authentication;")
            db.execSQL("ALTER TABLE authentication_backup RENAME TO authentication;")

            /*
             Move categories to the new category table, then:
             1. Add the new predefined categories
             2. Rename selected categories
             3. Order categories
             */
            db.execSQL(
                "CREATE TABLE category(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT UNIQUE NOT NULL, count INTEGER NOT NULL, is_predefined INTEGER NOT NULL, display_order INTEGER NOT NULL DEFAULT 0);"
            )
            db.execSQL("CREATE UNIQUE INDEX index_category_name ON category (name);")
            // Copied rows get new autoincrement ids and display_order 0; the updates below give
            // the predefined names their order.
            db.execSQL("INSERT INTO category (name, count, is_predefined) SELECT name, count, is_predefined FROM categories;")
            // name is UNIQUE, so if the old categories table already held one of these three
            // names, the insert fails and the migration throws.
            db.execSQL("INSERT INTO category(name, count, is_predefined) VALUES ('Personal ID', 0, 1);")
            db.execSQL("INSERT INTO category(name, count, is_predefined) VALUES ('Health Care', 0, 1);")
            db.execSQL("INSERT INTO category(name, count, is_predefined) VALUES ('Entertainment', 0, 1);")

            // LIKE without wildcards is an exact match apart from ASCII case, so "note" is renamed
            // too but "Notes" is not.
            db.execSQL("UPDATE category SET name = 'Blogs & Notes' WHERE name like 'Note';")
            db.execSQL("UPDATE category SET name = 'Social Media' WHERE name like 'Social media';")

            // These fourteen values equal the displayOrder values in PredefinedData.getCategories;
            // a category created by the user matches none of them and keeps 0.
            db.execSQL("UPDATE category SET display_order = 1 WHERE name like 'Mail';")
            db.execSQL("UPDATE category SET display_order = 2 WHERE name like 'Social Media';")
            db.execSQL("UPDATE category SET display_order = 3 WHERE name like 'Banking';")
            db.execSQL("UPDATE category SET display_order = 4 WHERE name like 'Personal ID';")
            db.execSQL("UPDATE category SET display_order = 5 WHERE name like 'Travel';")
            db.execSQL("UPDATE category SET display_order = 6 WHERE name like 'Shopping';")
            db.execSQL("UPDATE category SET display_order = 7 WHERE name like 'Business';")
            db.execSQL("UPDATE category SET display_order = 8 WHERE name like 'Services';")
            db.execSQL("UPDATE category SET display_order = 9 WHERE name like 'Education';")
            db.execSQL("UPDATE category SET display_order = 10 WHERE name like 'Storage';")
            db.execSQL("UPDATE category SET display_order = 11 WHERE name like 'Health Care';")
            db.execSQL("UPDATE category SET display_order = 12 WHERE name like 'Entertainment';")
            db.execSQL("UPDATE category SET display_order = 13 WHERE name like 'Blogs & Notes';")
            db.execSQL("UPDATE category SET display_order = 14 WHERE name like 'Others';")

            db.execSQL("DROP TABLE categories;")

            db.execSQL(
                "CREATE TABLE `secret` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`category_id` INTEGER NOT NULL, " + "`title` TEXT NOT NULL, " +
                        "`primary_field_id` INTEGER NOT NULL DEFAULT 0, \n" +
                        "`primary_field_value` TEXT, " + "`created_at` INTEGER, " +
                        "`modified_at` INTEGER, " + "`is_fav` INTEGER NOT NULL DEFAULT 0, " +
                        "`fav_display_order` INTEGER NOT NULL DEFAULT 0, " +
                        "FOREIGN KEY(`category_id`) REFERENCES `category`(`id`) " +
                        "ON UPDATE NO ACTION ON DELETE NO ACTION );"
            )
            // secret keeps the pass_packs ids, so field.secret_id, copied from pass_pack_id below,
            // still points at the right row.
            db.execSQL(
                "INSERT INTO secret(`id`, `category_id`, `title`, `created_at`, `modified_at`) " +
                        "SELECT `id`, `category_id`, `title`, `created_at`, `modified_at` FROM pass_packs;"
            )
            // Start: Primary field ID is stored with it's KEY so store it's associated field id
            db.execSQL(
                "UPDATE pass_packs SET primary_value = " +
                        "(SELECT key_value_pairs.id as primary_value \n" +
                        "FROM key_value_pairs " +
                        "WHERE key_value_pairs.key like pass_packs.primary_value " +
                        "and pass_packs.id == key_value_pairs.pass_pack_id);"
            )
            // Must run before the next step overwrites primary_value with the field value. A key
            // that names none of the secret's fields leaves NULL, which is stored as the column's 0.
            db.execSQL(
                "UPDATE secret " + "SET primary_field_id = IFNULL((SELECT pass_packs.primary_value as "
                        + "primary_field_id FROM pass_packs WHERE pass_packs.id == secret.id), 0);"
            )
            // End
            // Start: Primary field VALUE is stored with it's KEY so store it's associated field value
            db.execSQL(
                "UPDATE pass_packs SET primary_value = " + "(SELECT key_value_pairs.value as primary_value \n" +
                        "FROM key_value_pairs " + "WHERE pass_packs.primary_value " +
                        " == key_value_pairs.id);"
            )
            // Worked case: a pack with primary_value 'Email' and a key_value_pairs row 12 keyed
            // 'email' first gets primary_value 12 and primary_field_id 12. primary_value then
            // becomes row 12's value, which lands here. With no matching key the value stays NULL,
            // which this nullable column accepts.
            db.execSQL(
                "UPDATE secret " + "SET primary_field_value = " +
                        "(SELECT pass_packs.primary_value as primary_field_value FROM pass_packs WHERE " +
                        "pass_packs.id == secret.id);"
            )
            // End
            db.execSQL(
                "CREATE TABLE `field` (" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`secret_id` INTEGER NOT NULL, " +
                        "`group_id` INTEGER NOT NULL DEFAULT 0, " +
                        "`title` TEXT NOT NULL, " +
                        "`value` TEXT NOT NULL, " + "`field_type` TEXT NOT NULL DEFAULT 'Text', " +
                        "FOREIGN KEY(`secret_id`) REFERENCES `secret`(`id`) " +
                        "ON UPDATE NO ACTION ON DELETE NO ACTION);"
            )
            // Field ids are kept from key_value_pairs, so the primary_field_id values written
            // above still name the same rows; group_id takes its default of 0.
            db.execSQL(
                "INSERT INTO field(`id`, `secret_id`, `title`, `value`) " +
                        "SELECT `id`, `pass_pack_id`, `key`, `value` FROM key_value_pairs;"
            )
            // Maps the old numeric value_type to a name: 0 is Text, 1 is URL and 2 is
            // TextPassword. Any other value gives NULL, which the NOT NULL field_type column
            // rejects, failing the migration.
            db.execSQL(
                "UPDATE field SET field_type = " + "(SELECT CASE value_type \n" + "WHEN 0 THEN 'Text' \n" +
                        "WHEN 1 THEN 'URL' \n" + "WHEN 2 THEN 'TextPassword' \n" + "       END " +
                        "field_type FROM key_value_pairs WHERE field.id == key_value_pairs.id);"
            )
            db.execSQL(
                "CREATE TABLE `document` " + "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`secret_id` INTEGER NOT NULL, " + "`file_name` TEXT NOT NULL, " +
                        "`document_type` TEXT NOT NULL, " + "`created_at` INTEGER, " +
                        "FOREIGN KEY(`secret_id`) REFERENCES `secret`(`id`) " +
                        "ON UPDATE NO ACTION ON DELETE NO ACTION );"
            )
            db.execSQL("CREATE TABLE `field_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "`name` TEXT NOT NULL);")
            // Same names in the same order as PredefinedData.getFieldTypes, so autoincrement gives
            // the ids 1 to 10 that the field_master rows rely on.
            db.execSQL(
                "INSERT INTO field_type(`name`) VALUES \n" + "('Text'), \n" + "('URL'),\n" +
                        "('TextPassword'),\n" + "('NumericPassword'),\n" + "('Email'),\n" +
                        "('Phone'),\n" + "('Number'),\n" + "('Date'),\n" +
                        "('TextMultiline'),\n" + "('Card');"
            )
            db.execSQL(
                "CREATE TABLE `field_master` (" + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`title` TEXT NOT NULL, " + "`is_predefined` INTEGER  NOT NULL, " +
                        "`field_type_id` INTEGER NOT NULL, " +
                        "FOREIGN KEY(`field_type_id`) REFERENCES `field_type`(`id`) " +
                        "ON UPDATE NO ACTION ON DELETE NO ACTION);"
            )
            // A title may repeat only under a different field type; the same pair inserted twice
            // fails.
            db.execSQL("CREATE UNIQUE INDEX index_field_master ON field_master(`field_type_id`, `title`)")
            // The seven predefined masters, with the same titles and type ids as
            // PredefinedData.getFieldMasters.
            db.execSQL(
                "INSERT INTO field_master(`title`, `field_type_id`, `is_predefined`)\n" +
                        "VALUES ('Username', 1, 1),\n" + "('Password', 3, 1),\n" + "('Pin', 4, 1),\n" +
                        "('Notes', 9, 1),\n" + "('Email', 5, 1),\n" + "('Web URL', 2, 1),\n" +
                        "('Mobile No', 6, 1);"
            )
            // Dropped last because the secret and field steps above still read these tables.
            db.execSQL("DROP TABLE pass_packs;")
            db.execSQL("DROP TABLE key_value_pairs;")
        }

        /**
         * Decodes the Base64 text and builds a String from the bytes with the platform default
         * charset. Empty input gives an empty string. Text that is not valid Base64 makes
         * Base64.decode throw IllegalArgumentException, which this catch does not handle, so the
         * migration stops.
         */
        fun decodeBase64(password: String): String {
            // Getting byte array from Encoded Password
            var byteArray = ByteArray(0)
            try {
                byteArray = Base64.decode(password.toByteArray(charset("UTF-8")), Base64.DEFAULT)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            return String(byteArray) // Converting byteArray to String and returning it
        }
    }

}
