package com.dralavo.templatemaker.export;

/** An export the media processor ended with an error: its code and message. */
public class ExportVideoException extends Exception {
    public final int code;

    public ExportVideoException(int code, String message) {
        super(message);
        this.code = code;
    }
}
