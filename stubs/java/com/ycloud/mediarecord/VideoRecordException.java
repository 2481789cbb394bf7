// Stand-in for the ycloud video SDK's recorder exception (com.ycloud.mediarecord), which no
// registry serves.
package com.ycloud.mediarecord;

public class VideoRecordException extends Exception {
    public VideoRecordException(String message) {
        super(message);
    }
}
