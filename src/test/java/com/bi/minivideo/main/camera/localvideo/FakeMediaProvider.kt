package com.bi.minivideo.main.camera.localvideo

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore.Images.Media

/** The device's media store for tests (Robolectric has none): its pictures table in memory. */
class FakeMediaProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // Typed as the real provider's columns, so that a number compares with its selection argument.
        db.execSQL("CREATE TABLE images (${Media._ID} INTEGER PRIMARY KEY, ${Media.DISPLAY_NAME} TEXT, ${Media.DATA} TEXT, " +
            "${Media.BUCKET_DISPLAY_NAME} TEXT, ${Media.DATE_ADDED} INTEGER, ${Media.SIZE} INTEGER, ${Media.WIDTH} INTEGER, " +
            "${Media.HEIGHT} INTEGER, ${Media.MIME_TYPE} TEXT)")
        return true
    }

    /** A row's uri ends in its id. */
    private fun id(uri: Uri) = uri.lastPathSegment?.toLongOrNull()

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val id = id(uri) ?: return db.query("images", projection, selection, args, null, null, sortOrder)
        return db.query("images", projection, "${Media._ID}=?", arrayOf(id.toString()), null, null, null)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insertOrThrow("images", null, values))

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = db.delete("images", selection, args)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
        db.update("images", values, selection, args)

    override fun getType(uri: Uri): String? = id(uri)?.let { id ->
        db.rawQuery("SELECT ${Media.MIME_TYPE} FROM images WHERE ${Media._ID}=?", arrayOf(id.toString())).use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
