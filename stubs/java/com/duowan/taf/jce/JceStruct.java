// Stand-in for JceStruct of the TAF/JCE codec (com.duowan.taf.jce), which no registry serves.
package com.duowan.taf.jce;

/**
 * A struct of the JCE wire format: each field is written under its own tag, see JceOutputStream.
 */
public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
