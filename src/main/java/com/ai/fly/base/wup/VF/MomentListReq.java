/*
 * Three primitive fields, lUid, iReqType and lNextId, always written under tags 0, 1 and 2, since
 * none can be null. readFrom keeps each current value when its tag is absent.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MomentListReq extends JceStruct {
    public long lUid = 0;
    public int iReqType = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lUid, 0);
        os.write(iReqType, 1);
        os.write(lNextId, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        lUid = is.read(lUid, 0, false);
        iReqType = is.read(iReqType, 1, false);
        lNextId = is.read(lNextId, 2, false);
    }
}
