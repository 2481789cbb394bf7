package com.dralavo.venus.bean;

/**
 * One step of loading a model of {@link #venusType}: its zip (url, local path), the folder it
 * unpacks to, and the step's {@link #code}: 1 downloading, 2 download failed, 3 downloaded,
 * 4 unzipping, 5 unzip failed, 6 unzipped; with the overall {@link #progress} (0 to 1) and, on
 * failure, the {@link #error}.
 */
public class VenusResult {

    public int code;
    public final String url;
    public final String zipFilePath;
    public final String venusFileDir;
    public final String venusType;
    public float progress;
    public final Throwable error;

    public VenusResult(int code, String url, String zipFilePath, String venusFileDir, String venusType,
                       Throwable error) {
        this.code = code;
        this.url = url;
        this.zipFilePath = zipFilePath;
        this.venusFileDir = venusFileDir;
        this.venusType = venusType;
        this.error = error;
    }

    public VenusResult(String zipFilePath, String venusFileDir, String venusType, String url, int code,
                       float progress, Throwable error) {
        this(code, url, zipFilePath, venusFileDir, venusType, error);
        this.progress = progress;
    }

    public VenusResult(String zipFilePath, String venusFileDir, String venusType, String url, int code,
                       float progress) {
        this(zipFilePath, venusFileDir, venusType, url, code, progress, null);
    }

    public VenusResult(String zipFilePath, String venusFileDir, String venusType, String url, int code,
                       Throwable error) {
        this(code, url, zipFilePath, venusFileDir, venusType, error);
    }

    @Override
    public String toString() {
        return "VenusResult{type=" + venusType + ", code=" + code + ", progress=" + progress + ", url=" + url
                + ", error=" + error + "}";
    }
}
