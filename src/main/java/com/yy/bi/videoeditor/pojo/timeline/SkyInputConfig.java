package com.yy.bi.videoeditor.pojo.timeline;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Which timeline items (by name) use which template file, so a changed file reloads the items
 * that use it. skyinput0.conf holds the list as a JSON array of {path, skyNames}.
 */
public class SkyInputConfig {

    public List<Entry> entries;

    /** A file and the names of the items that use it. */
    public static class Entry {
        @SerializedName("skyNames")
        public List<String> name;
        public String path;
    }

    public static class ResBean {
        public String path;
        public List<String> skyNames;
    }

    public static class ResourceBean extends ResBean {
    }

    /** The entries in the file's form, as written to skyinput0.conf. */
    public List<ResBean> getResList() {
        if (entries == null) {
            return null;
        }
        List<ResBean> list = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            list.add(fill(new ResBean(), entry));
        }
        return list;
    }

    public List<ResourceBean> getResources() {
        if (entries == null) {
            return null;
        }
        List<ResourceBean> list = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            list.add(fill(new ResourceBean(), entry));
        }
        return list;
    }

    private static <T extends ResBean> T fill(T bean, Entry entry) {
        bean.path = entry.path;
        bean.skyNames = entry.name;
        return bean;
    }

    public static SkyInputConfig fromFile(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            SkyInputConfig config = new SkyInputConfig();
            config.entries = new Gson().fromJson(reader, new TypeToken<List<Entry>>() {}.getType());
            return config;
        }
    }
}
