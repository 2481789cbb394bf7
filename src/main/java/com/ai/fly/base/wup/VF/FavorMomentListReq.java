/*
 * One page of the favor moment list of user lUid, starting at lNextId; both sides use tag 0 for
 * lUid and tag 1 for lNextId.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class FavorMomentListReq extends JceStruct {
    public long lUid = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lUid, 0);
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        lUid = is.read(lUid, 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
