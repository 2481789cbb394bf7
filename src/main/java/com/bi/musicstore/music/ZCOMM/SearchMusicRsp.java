/*
 * Answers SearchMusicReq with the matching Music at tag 0 and a message at tag 1; unlike
 * MusicListRsp, it carries no id for a next page.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class SearchMusicRsp extends JceStruct {
    public ArrayList<Music> vMusic = null;
    public String sMsg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // A null list or message leaves its tag out of the stream.
        if (vMusic != null) {
            os.write(vMusic, 0);
        }
        if (sMsg != null) {
            os.write(sMsg, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        vMusic = is.readList(new Music(), 0, false);
        sMsg = is.readString(1, false);
    }
}
