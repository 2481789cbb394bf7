package com.yy.bi.videoeditor;

/**
 * An editor failure: uiTips is the text shown to the user, the message (or the cause) is for the log.
 */
public class VideoEditException extends Exception {

    private final String uiTips;

    public VideoEditException(String uiTips, String message) {
        super(message);
        this.uiTips = uiTips;
    }

    public VideoEditException(String uiTips, Throwable cause) {
        super(cause);
        this.uiTips = uiTips;
    }

    public String getUiTips() {
        return uiTips;
    }
}
