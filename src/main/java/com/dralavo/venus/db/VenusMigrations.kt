package com.dralavo.venus.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 1 kept no file list: the column is added empty, and such rows read as an empty list. */
val MIGRATION_1_2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE venus_model ADD COLUMN fileList TEXT")
    }
}
