/*
 * Answers PostMusicReq with a single message at tag 0, which is written only when it is not null.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PostMusicRsp extends JceStruct {
    public String sMsg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sMsg != null) {
            os.write(sMsg, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sMsg = is.readString(0, false);
    }
}
