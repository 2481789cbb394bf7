/*
 * Answers MusicListReq with one page of Music, the id that asks for the next page and a message,
 * each under its own tag.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

/** lNextId asks for the next page; below 0 when none follows. */
public final class MusicListRsp extends JceStruct {
    public ArrayList<Music> vMusic = null;
    public long lNextId = 0;
    public String sMsg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // A null list or message leaves its tag out of the stream, while lNextId always goes in.
        if (vMusic != null) {
            os.write(vMusic, 0);
        }
        os.write(lNextId, 1);
        if (sMsg != null) {
            os.write(sMsg, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        vMusic = is.readList(new Music(), 0, false);
        lNextId = is.read(lNextId, 1, false);
        sMsg = is.readString(2, false);
    }
}
