/*
 * A ContentProvider that buffers log events in an SQLite "events" table through NeloDatabaseHelper
 * and also serves three single values kept outside the table: cache size, project version and
 * install id. onCreate registers four paths under "<packageName>.NeloDataContentProvider", creates
 * the helper and loads the persistent cache size. query and insert send the CODE_EVENTS match to
 * SQLite and every other match to buildSpecialCursor or applySpecialValues. All data methods share
 * the isDbWritable flag: once an SQLiteException trips it, each call returns its default without
 * touching the database. bulkInsert runs its per-item insert calls inside one transaction.
 */
package com.naver.nelo.sdk.android.buffer

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.text.TextUtils
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.persistent.LogsCacheSizePersistent
import com.naver.nelo.sdk.android.persistent.PersistentLoader
import com.naver.nelo.sdk.android.utils.StringUtils
import com.naver.nelo.sdk.android.utils.installIdFile
import com.naver.nelo.sdk.android.utils.logTag
import com.naver.nelo.sdk.android.utils.projectFile
import java.util.UUID

internal class NeloDataContentProvider : ContentProvider() {

    companion object {
        /**
         * Match codes returned by uriMatcher; only CODE_EVENTS is backed by the events table.
         */
        const val CODE_EVENTS = 1
        const val CODE_EVENTS_CACHE_SIZE = 2
        const val CODE_INSTALL_ID = 3
        const val CODE_PROJECT_VERSION = 4
    }

    /**
     * Holds no paths until onCreate adds them; if context was null there, every uri yields
     * NO_MATCH and falls to the else branch of buildSpecialCursor or to no branch of
     * applySpecialValues.
     */
    var uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    /**
     * Assigned only at the end of onCreate; if an earlier step threw, reading it throws, and the
     * callers' catch blocks log that.
     */
    lateinit var persistentCacheSize: LogsCacheSizePersistent

    /**
     * Stays null when onCreate had no context; the `!!` in each method then throws a
     * NullPointerException, which the outer catch handles, so isDbWritable stays true.
     */
    var dbHelper: NeloDatabaseHelper? = null

    /**
     * One-way switch: set to false on an SQLiteException and never reset here, so the data methods
     * refuse work for the rest of the process.
     */
    var isDbWritable = true

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        super.attachInfo(context, info)
        // attachInfo runs before onCreate, so AppLogger is ready before any URI is registered; a
        // null context throws here.
        AppLogger.init(context!!)
    }

    override fun onCreate(): Boolean {
        try {
            val context = this.context
            if (context != null) {
                // If applicationContext throws UnsupportedOperationException, a fixed package name
                // is used so the URIs are still registered.
                val packageName = try {
                    context.applicationContext.packageName
                } catch (exception: UnsupportedOperationException) {
                    "com.naver.nelo.sdk.android.test"
                }
                val authority = "$packageName.NeloDataContentProvider"
                uriMatcher.addURI(authority, "events", CODE_EVENTS)
                uriMatcher.addURI(
                    authority,
                    "events_cache_size", CODE_EVENTS_CACHE_SIZE
                )
                uriMatcher.addURI(
                    authority,
                    "project_version", CODE_PROJECT_VERSION
                )
                uriMatcher.addURI(
                    authority,
                    "install_id", CODE_INSTALL_ID
                )

                dbHelper = NeloDatabaseHelper(context)
            }
            if (context != null) {
                PersistentLoader.init(context)
            }
            // A value of another type under this key throws ClassCastException, which is logged
            // below and leaves persistentCacheSize uninitialized.
            persistentCacheSize =
                    PersistentLoader.forKey("logs_cache_size") as
                        LogsCacheSizePersistent
        } catch (exception: Exception) {
            NeloLogger.logFailure(logTag, "NeloDataContentProvider, onCreate error", exception)
        }

        // Returns true even after a failure, so the provider stays published and errors show up
        // only in later calls.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        var result: Cursor? = null
        if (!isDbWritable) {
            NeloLogger.log(logTag, "query: The current DB is not available! ")
            return result
        }

        try {
            val match = uriMatcher.match(uri)
            if (match == NeloDataContentProvider.CODE_EVENTS) {
                try {
                    // Reads also use writableDatabase; an SQLiteException from opening or from the
                    // query itself disables the database for all later calls.
                    val db = dbHelper!!.writableDatabase
                    result = db.query(
                        "events",
                        projection, selection, selectionArgs, null, null, sortOrder
                    )
                } catch (e: SQLiteException) {
                    isDbWritable = false
                    NeloLogger.log(logTag, "db for query turn not writable", e)
                }
            } else {
                // For non-table URIs the selection argument is reused as a parameter, namely the
                // project token for project_version.
                result = buildSpecialCursor(match, selection)
            }
        } catch (exception: Exception) {
            NeloLogger.log(logTag, "db query error", exception)
        }

        return result
    }

    /**
     * On any failure the incoming uri is returned unchanged; on success the row id is appended,
     * for example ".../events" becomes ".../events/42".
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        if (!isDbWritable) {
            NeloLogger.log(logTag, "insert: The current DB is not writable! ")
            return uri
        }

        var returnUri = uri
        if (values == null || values.size() == 0) {
            NeloLogger.log(logTag, "insert: ContentValues error!")
            return returnUri
        }
        try {
            val match = uriMatcher.match(uri)
            if (match == CODE_EVENTS) {
                val db: SQLiteDatabase?
                try {
                    db = dbHelper!!.writableDatabase
                } catch (e: SQLiteException) {
                    isDbWritable = false
                    NeloLogger.log(logTag, "db for insert turn not writable", e)
                    return returnUri
                }

                // All five columns must be present; if any is missing, nothing is written and the
                // caller gets the plain uri back.
                if (values.containsKey("data")
                    && values.containsKey("upload_mark")
                    && values.containsKey("created_at")
                    && values.containsKey("url")
                    && values.containsKey("log_type")
                ) {
                    val id = db.insert(
                        "events",
                        "_id", values
                    )
                    returnUri = ContentUris.withAppendedId(uri, id)
                } else {
                    NeloLogger.log(logTag, "insert: ContentValues missing necessary key! ")
                }
            } else {
                // Special URIs are written to files or persistent storage, so returnUri gets no id
                // appended.
                applySpecialValues(match, uri, values)
            }
        } catch (exception: Exception) {
            NeloLogger.log(logTag, "db insert error", exception)
        }

        return returnUri
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        var result = 0
        if (!isDbWritable) {
            NeloLogger.log(logTag, "delete: The current DB is not writable! ")
            return result
        }

        try {
            // Only the events table supports deletion; any other uri returns 0.
            if (NeloDataContentProvider.CODE_EVENTS == uriMatcher.match(uri)) {
                try {
                    val db = dbHelper!!.writableDatabase
                    result = db.delete(
                        "events", selection,
                        selectionArgs
                    )
                } catch (e: SQLiteException) {
                    isDbWritable = false
                    NeloLogger.log(logTag, "db for delete turn not writable", e)
                }
            }
        } catch (exception: Exception) {
            NeloLogger.log(logTag, "db delete error", exception)
        }

        return result
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int {
        var result = 0
        if (!isDbWritable) {
            NeloLogger.log(logTag, "update: The current DB is not writable! ")
            return result
        }

        try {
            val db: SQLiteDatabase?
            try {
                db = dbHelper!!.writableDatabase
            } catch (e: SQLiteException) {
                isDbWritable = false
                NeloLogger.log(logTag, "db for update turn not writable", e)
                return result
            }

            // update ignores the uri match and always targets the events table.
            result = db.update("events", values, selection, selectionArgs)
        } catch (exception: Exception) {
            NeloLogger.log(logTag, "db update error", exception)
        }

        return result
    }

    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        if (!isDbWritable) {
            NeloLogger.log(logTag, "bulkInsert: The current DB is not writable! ")
            return 0
        }
        var db: SQLiteDatabase? = null
        var result = 0
        try {
            try {
                db = dbHelper!!.writableDatabase
            } catch (e: SQLiteException) {
                isDbWritable = false
                NeloLogger.log(logTag, "db for bulk insert turn not writable", e)
                return result
            }

            // The per-item insert calls below run while this transaction is open, so the batch
            // commits or rolls back as a whole.
            db!!.beginTransaction()
            val size = values.size
            // The count is values.size, not the number of rows stored, because insert swallows its
            // own errors; three values with one missing key still return 3.
            result = size
            for (i in 0..size - 1) {
                insert(uri, values[i])
            }
            db!!.setTransactionSuccessful()
        } catch (exception: Exception) {
            NeloLogger.log(logTag, "db bulk insert error", exception)
        } finally {
            if (db != null) {
                // If setTransactionSuccessful was not reached because an exception was thrown,
                // endTransaction rolls back every row of the batch.
                db!!.endTransaction()
            }
        }

        return result
    }

    private fun applySpecialValues(match: Int, uri: Uri, values: ContentValues) {
        when (match) {
            // getAsLong yields null when the key is absent or cannot be read as a long.
            CODE_EVENTS_CACHE_SIZE -> persistentCacheSize.setValue(
                    values.getAsLong(
                        "events_cache_size"
                    ))
            CODE_PROJECT_VERSION -> {
                val projectVersion = values.getAsString("project_version")
                val projectToken = values.getAsString("project_token")
                // The file name is derived from the encoded token, so each project token keeps its
                // own version file.
                DataCodec.writeString(projectVersion, context!!.projectFile(DataCodec.encode(projectToken)))
            }
            CODE_INSTALL_ID -> {
                val installId = values.getAsString("install_id")
                DataCodec.writeString(installId, context!!.installIdFile())
            }
        }
    }

    // Answers the non-table URIs with a single-cell cursor
    private fun buildSpecialCursor(match: Int, selection: String?): Cursor {
        val projection: String?
        val value = when (match) {
            CODE_EVENTS_CACHE_SIZE -> {
                projection = "events_cache_size"
                persistentCacheSize.getValue()
            }
            CODE_PROJECT_VERSION -> {
                projection = "project_version"
                // selection must carry the project token; a null selection throws here, and query
                // then returns null.
                DataCodec.readFileOrDefault(context?.projectFile(DataCodec.encode(selection!!)), "NoSavedVersion")
            }
            CODE_INSTALL_ID -> {
                projection = "install_id"
                // Locking on the companion makes concurrent first queries in this process
                // produce one install id instead of each writing its own random UUID.
                synchronized (NeloDataContentProvider) {
                    // Once the file exists, later calls read the stored id instead of creating a
                    // new one.
                    if (context!!.installIdFile().exists()) {
                        DataCodec.readFileOrDefault(context?.installIdFile(), "-")
                    } else {
                        // AppLogger is switched on only when a new install id is generated.
                        AppLogger.enabled = true
                        val uuid = UUID.randomUUID()
                        val usn = StringUtils.toStringOrDefault(uuid, "-")
                        // An empty id is returned but not saved, so the next query generates
                        // another one.
                        if (!TextUtils.isEmpty(usn)) {
                            DataCodec.writeString(usn, context!!.installIdFile())
                        }
                        usn
                    }
                }
            }
            else -> {
                projection = null
                null
            }
        }

        // One column named after the matched key and one row holding the value; the caller's
        // projection is not used.
        val cursor = MatrixCursor(arrayOf(projection))
        cursor.addRow(arrayOf(value))
        return cursor
    }

    override fun getType(uri: Uri): String? {
        // No MIME type is reported for any uri.
        return null
    }
}
