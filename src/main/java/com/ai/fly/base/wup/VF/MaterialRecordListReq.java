/*
 * Pairs the caller's UserId on tag 0, skipped when null, with an always-written long lNextId on
 * tag 1. Both are read back in that order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MaterialRecordListReq extends JceStruct {
    public UserId tId = null;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
