// Stand-in for JceInputStream of the TAF/JCE codec (com.duowan.taf.jce), which no registry serves.
package com.duowan.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.duowan.taf.jce.JceOutputStream.*;

/**
 * Reads what JceOutputStream writes. Fields are looked up by tag in rising order: fields with a
 * smaller tag are skipped, so a reader ignores fields it does not know. A missing field yields the
 * given default (or null for objects), or an error when it is required.
 */
public class JceInputStream {

    private final byte[] buf;
    private int pos;

    private int headType;
    private int headTag;
    private int headSize;

    public JceInputStream(byte[] bytes) {
        this.buf = bytes;
    }

    private void peekHead() {
        int b = buf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        headSize = 1;
        if (headTag == 15) {
            headTag = buf[pos + 1] & 0xFF;
            headSize = 2;
        }
    }

    /** Moves to the head of the field with this tag, consuming it; false if the struct has none. */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            peekHead();
            if (headType == STRUCT_END || headTag > tag) {
                return false;
            }
            pos += headSize;
            if (headTag == tag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new IllegalStateException("jce: required field missing, tag " + tag);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case BYTE: pos += 1; break;
            case SHORT: pos += 2; break;
            case INT: pos += 4; break;
            case LONG: pos += 8; break;
            case STRING1: pos += 1 + (buf[pos] & 0xFF); break;
            case STRING4: pos += 4 + (int) number(4); break;
            case MAP: skipFields(2 * read(0, 0, true)); break;
            case LIST: skipFields(read(0, 0, true)); break;
            case SIMPLE_LIST:
                peekHead();
                pos += headSize;
                pos += read(0, 0, true);
                break;
            case STRUCT_BEGIN: skipToStructEnd(); break;
            case STRUCT_END:
            case ZERO_TAG:
                break;
            default:
                throw new IllegalStateException("jce: unknown type " + type);
        }
    }

    private void skipFields(int count) {
        for (int i = 0; i < count; i++) {
            peekHead();
            pos += headSize;
            skipField(headType);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            peekHead();
            pos += headSize;
            if (headType == STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    /** A big-endian number of n bytes at pos, without moving pos. */
    private long number(int n) {
        long v = buf[pos];
        for (int i = 1; i < n; i++) {
            v = (v << 8) | (buf[pos + i] & 0xFF);
        }
        return v;
    }

    /** The integer whose head was just read, in whatever width it was written. */
    private long readNumber() {
        int size;
        switch (headType) {
            case ZERO_TAG: return 0;
            case BYTE: size = 1; break;
            case SHORT: size = 2; break;
            case INT: size = 4; break;
            case LONG: size = 8; break;
            default: throw new IllegalStateException("jce: type " + headType + " is not a number");
        }
        long v = number(size);
        pos += size;
        return v;
    }

    public boolean read(boolean b, int tag, boolean required) {
        return read((byte) (b ? 1 : 0), tag, required) != 0;
    }

    public byte read(byte b, int tag, boolean required) {
        return find(tag, required) ? (byte) readNumber() : b;
    }

    public short read(short n, int tag, boolean required) {
        return find(tag, required) ? (short) readNumber() : n;
    }

    public int read(int n, int tag, boolean required) {
        return find(tag, required) ? (int) readNumber() : n;
    }

    public long read(long n, int tag, boolean required) {
        return find(tag, required) ? readNumber() : n;
    }

    public String readString(int tag, boolean required) {
        return find(tag, required) ? readStringBody() : null;
    }

    private String readStringBody() {
        int len;
        if (headType == STRING1) {
            len = buf[pos] & 0xFF;
            pos += 1;
        } else if (headType == STRING4) {
            len = (int) number(4);
            pos += 4;
        } else {
            throw new IllegalStateException("jce: type " + headType + " is not a string");
        }
        String s = new String(buf, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }

    public byte[] read(byte[] bytes, int tag, boolean required) {
        return find(tag, required) ? readBytesBody() : bytes;
    }

    private byte[] readBytesBody() {
        peekHead();
        pos += headSize;
        int len = read(0, 0, true);
        byte[] bytes = new byte[len];
        System.arraycopy(buf, pos, bytes, 0, len);
        pos += len;
        return bytes;
    }

    /** A new struct of the sample's class, read from the field with this tag; null if absent. */
    public <T extends JceStruct> T read(T sample, int tag, boolean required) {
        return find(tag, required) ? readStructBody(sample) : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends JceStruct> T readStructBody(T sample) {
        T struct;
        try {
            struct = (T) sample.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("jce: cannot create " + sample.getClass(), e);
        }
        struct.readFrom(this);
        skipToStructEnd();
        return struct;
    }

    /** A list whose elements have the type of elementSample; null if absent. */
    public <T> ArrayList<T> readList(T elementSample, int tag, boolean required) {
        return find(tag, required) ? readListBody(elementSample) : null;
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> readListBody(T elementSample) {
        int size = read(0, 0, true);
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) readObject(elementSample, 0));
        }
        return list;
    }

    /** A map whose keys and values have the types of the samples; null if absent. */
    public <K, V> HashMap<K, V> readMap(K keySample, V valueSample, int tag, boolean required) {
        return find(tag, required) ? readMapBody(keySample, valueSample) : null;
    }

    @SuppressWarnings("unchecked")
    private <K, V> HashMap<K, V> readMapBody(K keySample, V valueSample) {
        int size = read(0, 0, true);
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = (K) readObject(keySample, 0);
            V value = (V) readObject(valueSample, 1);
            map.put(key, value);
        }
        return map;
    }

    /**
     * A required element of a list or map, of the sample's type; a sample list or map holds one
     * sample element (entry) for its own elements.
     */
    private Object readObject(Object sample, int tag) {
        if (sample instanceof Byte) {
            return read((byte) 0, tag, true);
        } else if (sample instanceof Boolean) {
            return read(false, tag, true);
        } else if (sample instanceof Short) {
            return read((short) 0, tag, true);
        } else if (sample instanceof Integer) {
            return read(0, tag, true);
        } else if (sample instanceof Long) {
            return read(0L, tag, true);
        }
        find(tag, true);
        if (sample instanceof String) {
            return readStringBody();
        } else if (sample instanceof byte[]) {
            return readBytesBody();
        } else if (sample instanceof JceStruct) {
            return readStructBody((JceStruct) sample);
        } else if (sample instanceof List) {
            return readListBody(((List<?>) sample).get(0));
        } else if (sample instanceof Map) {
            Map.Entry<?, ?> entry = ((Map<?, ?>) sample).entrySet().iterator().next();
            return readMapBody(entry.getKey(), entry.getValue());
        }
        throw new IllegalArgumentException("jce cannot read " + sample.getClass());
    }
}
