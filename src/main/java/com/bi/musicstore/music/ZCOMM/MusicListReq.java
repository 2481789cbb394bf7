/*
 * Asks the server for one page of a category's music: the user (tId), the category (iType, as in
 * MusicMenu) and where the page starts (lNextId).
 */
package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** One page of a category's music; lNextId 0 asks for the first page. */
public final class MusicListReq extends JceStruct {
    public UserId tId = null;
    public int iType = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        // A null tId is left out of the stream, while iType and lNextId are always written.
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(iType, 1);
        os.write(lNextId, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // tId is decoded into a fresh UserId rather than into the current field.
        tId = is.read(new UserId(), 0, false);
        iType = is.read(iType, 1, false);
        lNextId = is.read(lNextId, 2, false);
    }
}
