/*
 * One store category as a JCE struct: its iType, name and icon, written and read by tags 0 to 2.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** A category of the store's music; iType is the category asked for in MusicListReq. */
public final class MusicMenu extends JceStruct {
    public int iType = 0;
    public String sName = "";
    public String sIcon = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // iType is always written, while a null name or icon leaves its tag out of the stream.
        os.write(iType, 0);
        if (sName != null) {
            os.write(sName, 1);
        }
        if (sIcon != null) {
            os.write(sIcon, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iType = is.read(iType, 0, false);
        sName = is.readString(1, false);
        sIcon = is.readString(2, false);
    }
}
