/*
 * Creates and upgrades the SQLite database "nelologdata", at schema version 1, which holds one
 * events table indexed on created_at. Each row stores a payload in data, a url, a log_type, an
 * upload_mark value and a created_at value.
 */
package com.naver.nelo.sdk.android.buffer

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder

class NeloDatabaseHelper(context: Context?) : SQLiteOpenHelper(context, "nelologdata", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        NeloLogger.logDebug(ContextHolder.getInternalLogger(), "Creating a new Nelo DB")
        // Runs only when the database does not exist yet; the table must be created before its
        // index.
        db.execSQL(CREATE_TABLE)
        db.execSQL(CREATE_INDEX)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        NeloLogger.logDebug(ContextHolder.getInternalLogger(), "Upgrading")
        // Any version change drops the table, so stored rows are lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS events")
        db.execSQL(CREATE_TABLE)
        db.execSQL(CREATE_INDEX)
    }

    companion object {
        private val CREATE_TABLE = "CREATE TABLE events (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "data TEXT NOT NULL, " +
                "url TEXT NOT NULL, " +
                "log_type INTEGER NOT NULL, " +
                "upload_mark INTEGER NOT NULL, " +
                "created_at INTEGER NOT NULL);"
        private val CREATE_INDEX = "CREATE INDEX IF NOT EXISTS time_idx ON events (created_at);"

    }
}
