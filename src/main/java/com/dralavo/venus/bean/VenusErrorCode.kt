package com.dralavo.venus.bean

/**
 * Why loading a model failed.
 */
enum class VenusErrorCode {
    UPDATE_CONFIG_FAILED,
    SYNC_CURRENT_FAILED,
    SYNC_REMOTE_FAILED,
    MODEL_MISSING,
    DOWNLOAD_FAILED,
    ERROR_DOWNLOAD,
    UNZIP_FAILED,
    FILE_MATCH_FAILED
}
