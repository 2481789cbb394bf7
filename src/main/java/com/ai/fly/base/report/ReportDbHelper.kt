/*
 * Stores report payloads that could not be sent in a local SQLite table so they can be retried
 * later. Each row holds a type string, the payload as UTF-8 bytes and a counter in the time column
 * that starts at 0 and counts failed retries. insertLog adds rows and queryLogs reads them all
 * back. After an upload attempt, either deleteLog removes a row or incrementRetry raises its
 * counter until the row is dropped. Every method catches its own exceptions and prints them, so
 * callers never see an error.
 */
package com.ai.fly.base.report

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.nio.charset.Charset

class ReportDbHelper : SQLiteOpenHelper {

    private constructor(context: Context?, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : super(context, name, factory, version)
    /**
     * The public constructor fixes the database name and schema version 1.
     */
    constructor(context: Context) : this(context, "alobtp", null, 1)

    private fun createTable(db: SQLiteDatabase) {
        try {
            db.execSQL(
                """CREATE TABLE looog (
                    id INTEGER PRIMARY KEY AUTOINCREMENT, 
                    tt TEXT,
                    dd BLOB,
                    time INTEGER ) """
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun insertLog(type: String?, data: String?) {
        // A null or empty type or payload is not stored, and no error is reported.
        if (!type.isNullOrEmpty() && !data.isNullOrEmpty()) {
            try {
                val db = writableDatabase
                val values = ContentValues()
                values.put("tt", type);
                values.put("dd", data.toByteArray(charset = Charset.forName("UTF-8")));
                // time is the retry counter, not a timestamp; incrementRetry reads and raises it.
                values.put("time", 0);
                db.insert("looog", null, values);
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun deleteLog(id: Int) {
        try {
            val db = writableDatabase
            db.delete("looog", "id=$id", null);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun queryLogs(): List<CachedLog> {
        val logs: MutableList<CachedLog> = ArrayList()
        try {
            val db = readableDatabase
            val sql = "select * from looog "
            val sqLiteCursor = db.rawQuery(sql, arrayOf())
            sqLiteCursor.use {
                while (it.moveToNext()) {
                    val log = CachedLog()
                    log.id = it.getInt(it.getColumnIndex("id"))
                    log.type = it.getString(it.getColumnIndex("tt"))
                    val blob = it.getBlob(it.getColumnIndex("dd"))
                    // Decodes with the same UTF-8 charset that insertLog used to encode.
                    log.data = blob.toString(charset = Charset.forName("UTF-8"))
                    logs.add(log)
                }
            }
        } catch (e: Exception) {
            // On failure, the rows read so far are still returned, so the list may be partial or
            // empty.
            e.printStackTrace()
        }
        return logs
    }

    fun incrementRetry(id: Int) {
        var sql = "SELECT time FROM looog WHERE id=$id";
        try {
            val db = writableDatabase
            val sqLiteCursor = db.rawQuery(sql, arrayOf())
            sqLiteCursor.use {
                // -1 marks a missing row, which then needs no update.
                var time = if (it.moveToFirst()) {
                    it.getInt(it.getColumnIndex("time"))
                } else {
                    -1
                }
                it.close()
                if (time == -1) {
                    return
                }
                // Entries that already failed three times are dropped instead of retried
                if (time >= 3) {
                    deleteLog(id);
                } else {
                    // Example: a new row fails with its counter going 0 to 1, 1 to 2 and 2 to 3,
                    // and the fourth failure finds 3 and deletes the row.
                    sql = "UPDATE looog SET time=time+1 WHERE id=$id";
                    writableDatabase.execSQL(sql);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Runs the same CREATE TABLE as onCreate; any error it raises is caught inside
        // createTable.
        createTable(db)
    }


    class CachedLog {
        var id = 0
        var type: String? = null
        var data: String? = null
    }
}
