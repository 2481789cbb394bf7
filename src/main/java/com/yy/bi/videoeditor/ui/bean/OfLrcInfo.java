/*
 * Keeps one lyric line's text next to the whole JSON object it came from, so a change to the text
 * leaves the line's other members as they were. Gson reaches the nested Adapter through the
 * annotation. Its read stores the object's serialized form in source and copies "text" out of it,
 * and its write parses source again, sets "text" and writes the object. The parcel carries the
 * same two strings, text first and then source.
 */
package com.yy.bi.videoeditor.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One line of an effect's lyric file (a JSON array of lines). Only the text is edited; the rest
 * of the line (its timing) is kept as read and written back with the new text.
 */
@JsonAdapter(OfLrcInfo.Adapter.class)
public class OfLrcInfo implements Parcelable {

    public String text;

    /** The line as read from the file. */
    private String source;

    public OfLrcInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one order without the other would swap
     * text and source.
     */
    protected OfLrcInfo(Parcel in) {
        text = in.readString();
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OfLrcInfo> CREATOR = new Creator<OfLrcInfo>() {
        @Override
        public OfLrcInfo createFromParcel(Parcel in) {
            return new OfLrcInfo(in);
        }

        @Override
        public OfLrcInfo[] newArray(int size) {
            return new OfLrcInfo[size];
        }
    };

    static class Adapter extends TypeAdapter<OfLrcInfo> {
        @Override
        public void write(JsonWriter out, OfLrcInfo value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // A line built in code has no source, so it is written as an object holding only
            // "text".
            JsonObject line = value.source != null
                    ? JsonParser.parseString(value.source).getAsJsonObject() : new JsonObject();
            // This replaces whatever "text" member the source object had with the current field.
            line.addProperty("text", value.text);
            new Gson().getAdapter(JsonElement.class).write(out, line);
        }

        @Override
        public OfLrcInfo read(JsonReader in) throws IOException {
            // Parsing the whole element, rather than binding fields, lets read keep members this
            // class has no field for.
            JsonElement element = JsonParser.parseReader(in);
            if (element.isJsonNull()) {
                return null;
            }
            // Any element other than an object or null, such as a bare string, makes
            // getAsJsonObject throw IllegalStateException.
            JsonObject line = element.getAsJsonObject();
            OfLrcInfo info = new OfLrcInfo();
            JsonElement text = line.get("text");
            info.text = text == null || text.isJsonNull() ? null : text.getAsString();
            // The stored source still holds the old text; write overrides it, so only the field
            // counts.
            info.source = line.toString();
            return info;
        }
    }
}
