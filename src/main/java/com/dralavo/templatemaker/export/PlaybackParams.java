package com.dralavo.templatemaker.export;

/** What the exported video plays: the background video and the music, each with its volume (0..1). */
public class PlaybackParams {
    public String videoSource;
    public float videoVolume = 1f;
    public String musicPath;
    public float musicVolume = 1f;
    public float speed = 1f;
}
