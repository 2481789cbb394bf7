package com.dralavo.venus.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The model in use for one model type (one row per type): where its zip came from, its md5 and
 * version, and its file names as a JSON list (null in rows of database version 1).
 */
@Entity(tableName = "venus_model")
public class VenusModelRecord {

    @PrimaryKey
    @NonNull
    public String type;
    public String zipUrl;
    public String md5;
    public String version;
    public String fileList;

    public VenusModelRecord(@NonNull String type, String zipUrl, String md5, String version, String fileList) {
        this.type = type;
        this.zipUrl = zipUrl;
        this.md5 = md5;
        this.version = version;
        this.fileList = fileList;
    }
}
