/*
 * Answers MusicMenuReq with the list of MusicMenu categories at tag 0 and a message at tag 1.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class MusicMenuRsp extends JceStruct {
    public ArrayList<MusicMenu> vMenu = null;
    public String sMsg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // Either field is left out of the stream when it is null.
        if (vMenu != null) {
            os.write(vMenu, 0);
        }
        if (sMsg != null) {
            os.write(sMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        vMenu = is.readList(new MusicMenu(), 0, false);
        sMsg = is.readString(1, false);
    }
}
