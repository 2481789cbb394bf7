// Stand-in for the SkyMedia renderer SDK (com.yy.skymedia), which no registry serves. The timeline
// keeps its tracks, effects and parameters; a JSON timeline is kept as given (its format belongs to
// the renderer) and only its video size and rate ("videoParams") and its clips' paths are read, and
// durations come from the clips' time ranges.
package com.yy.skymedia;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkyTimeline extends SkyEffectHolder {
    private final String cacheDir;
    private final List<SkyTrack> trackList = new ArrayList<>();
    private SkyVideoParams videoParams;
    private SkyAudioParams audioParams;
    private String json;
    private String resourcePath;
    private double currentTime;

    public SkyTimeline(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** Keeps the renderer's JSON form of a timeline and the folder its paths are relative to. */
    public void loadFromJson(String json, String resourcePath) {
        this.json = json;
        this.resourcePath = resourcePath;
        readVideoParams(json);
    }

    /** The timeline's "videoParams" (width, height, frameRate, scaleMode), when the JSON has them. */
    private void readVideoParams(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonElement params = root.isJsonObject() ? root.getAsJsonObject().get("videoParams") : null;
            if (params != null && params.isJsonObject()) {
                videoParams = new Gson().fromJson(params, SkyVideoParams.class);
            }
        } catch (JsonParseException e) {
            // Not JSON the stand-in can read: the timeline keeps no video params.
        }
    }

    /**
     * The file of the first video clip that can be read, else of the first clip path of the JSON
     * timeline (relative to its resource folder); null when there is none.
     */
    String getMainMediaPath() {
        for (SkyTrack track : trackList) {
            for (int i = 0; track instanceof SkyVideoTrack && i < track.clipList.size(); i++) {
                SkyResource resource = track.clipList.get(i).getResource();
                if (resource != null && resource.isAvailable()) {
                    return resource.getPath();
                }
            }
        }
        try {
            JsonElement root = json == null ? null : JsonParser.parseString(json);
            JsonElement tracks = root != null && root.isJsonObject() ? root.getAsJsonObject().get("tracks") : null;
            for (int i = 0; tracks != null && tracks.isJsonArray() && i < tracks.getAsJsonArray().size(); i++) {
                JsonElement clips = tracks.getAsJsonArray().get(i).getAsJsonObject().get("clips");
                for (int j = 0; clips != null && clips.isJsonArray() && j < clips.getAsJsonArray().size(); j++) {
                    JsonElement path = clips.getAsJsonArray().get(j).getAsJsonObject().get("path");
                    File file = path == null ? null : new File(path.getAsString());
                    if (file != null && !file.isAbsolute() && resourcePath != null) {
                        file = new File(resourcePath, path.getAsString());
                    }
                    if (file != null && file.isFile()) {
                        return file.getPath();
                    }
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            // Not JSON the stand-in can read: no media from it.
        }
        return null;
    }

    /** Keeps a JSON timeline whose paths are absolute (an undo state). */
    public void loadFromJson(String json) {
        this.json = json;
    }

    /**
     * The JSON last loaded (the renderer's format, not written here), or "" for a timeline built
     * in code.
     */
    public String saveToJson() {
        return json == null ? "" : json;
    }

    /** As saveToJson(); the renderer would write paths relative to resourcePath. */
    public String saveToJson(String resourcePath) {
        return saveToJson();
    }

    /** Drops everything the timeline holds. */
    public void destory() {
        trackList.clear();
        effectList.clear();
        json = null;
        currentTime = 0;
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    public SkyVideoParams getVideoParams() {
        return videoParams;
    }

    public void setVideoParams(SkyVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    public SkyAudioParams getAudioParams() {
        return audioParams;
    }

    public SkyVideoTrack appendVideoTrack() {
        SkyVideoTrack track = new SkyVideoTrack();
        trackList.add(track);
        return track;
    }

    public SkyAudioTrack appendAudioTrack() {
        SkyAudioTrack track = new SkyAudioTrack();
        trackList.add(track);
        return track;
    }

    public SkyTrack[] getTracks() {
        return trackList.toArray(new SkyTrack[0]);
    }

    public int numberOfTracks() {
        return trackList.size();
    }

    public void removeTrack(SkyTrack track) {
        trackList.remove(track);
    }

    public SkyTrack findTrackByName(String name) {
        for (SkyTrack track : trackList) {
            if (name.equals(track.getName())) {
                return track;
            }
        }
        return null;
    }

    /** The first track, clip, transition or effect of that name, or null. */
    public SkyObject findObjectByName(String name) {
        SkyObject found = findByName(name);
        for (int i = 0; found == null && i < trackList.size(); i++) {
            found = trackList.get(i).findByName(name);
        }
        return found;
    }

    /** Seconds: the end of the longest track. */
    public double getDuration() {
        return durationOf(SkyTrack.class);
    }

    public double getVideoDuration() {
        return durationOf(SkyVideoTrack.class);
    }

    public double getAudioDuration() {
        return durationOf(SkyAudioTrack.class);
    }

    private double durationOf(Class<? extends SkyTrack> type) {
        double duration = 0;
        for (SkyTrack track : trackList) {
            if (type.isInstance(track)) {
                duration = Math.max(duration, track.getDuration());
            }
        }
        return duration;
    }

    /** Seconds: where the attached player last sought to. */
    public double getCurrentTime() {
        return currentTime;
    }

    void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }
}
