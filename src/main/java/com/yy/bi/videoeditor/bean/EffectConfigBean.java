package com.yy.bi.videoeditor.bean;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The settings an effect folder carries beside its effect file (effectconfig.conf).
 */
public class EffectConfigBean {

    private static final String FILE_NAME = "effectconfig.conf";

    /** The recorder's voice change mode; 0 leaves the voice as it is. */
    public int voiceChangeMode;

    /** Reads the config of an effect folder; a folder without one (or unreadable) gives the defaults. */
    public static EffectConfigBean beanWithDirectory(String directory) {
        File file = new File(directory, FILE_NAME);
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                EffectConfigBean bean = new Gson().fromJson(reader, EffectConfigBean.class);
                if (bean != null) {
                    return bean;
                }
            } catch (Exception ignored) {
                // an unreadable config counts as none
            }
        }
        return new EffectConfigBean();
    }
}
