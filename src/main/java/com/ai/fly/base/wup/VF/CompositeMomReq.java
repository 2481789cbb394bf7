package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** A page of the videos made on one background (the collection lId); lNextId 0 asks for the first page. */
public final class CompositeMomReq extends JceStruct {
    public UserId tId = null;
    public long lId = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(lId, 1);
        os.write(lNextId, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        lId = is.read(lId, 1, false);
        lNextId = is.read(lNextId, 2, false);
    }
}
