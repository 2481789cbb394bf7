package com.dralavo.venus.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The database of the models in use. Version 2 added the file list (MIGRATION_1_2).
 * Room's annotation processor (javac) writes its implementation.
 */
@Database(entities = {VenusModelRecord.class}, version = 2, exportSchema = false)
public abstract class VenusModelDatabase extends RoomDatabase {

    public abstract VenusModelDao venusModelDao();
}
