/*
 * Asks the server for music matching sKeyword, for the user in tId.
 */
package com.bi.musicstore.music.ZCOMM;

import com.ai.fly.base.wup.ZCOMM.UserId;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SearchMusicReq extends JceStruct {
    public UserId tId = null;
    public String sKeyword = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // Each field is written only when it is not null: the user at tag 0 and the keyword at tag
        // 1.
        if (tId != null) {
            os.write(tId, 0);
        }
        if (sKeyword != null) {
            os.write(sKeyword, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        sKeyword = is.readString(1, false);
    }
}
