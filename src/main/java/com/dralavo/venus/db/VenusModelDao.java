package com.dralavo.venus.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** The stored models, by type. */
@Dao
public interface VenusModelDao {

    @Query("SELECT * FROM venus_model")
    List<VenusModelRecord> getVenusModelRecords();

    /** A type that already has a row gets this one instead. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VenusModelRecord record);

    @Update
    void update(VenusModelRecord record);

    @Delete
    void delete(VenusModelRecord record);
}
