/*
 * Carries the caller's UserId on tag 0, omitted when null, then lMessageId, iPlatform and eType as
 * always-written primitives on tags 1 to 3.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PushStatusReq extends JceStruct {
    public UserId tId = null;
    public long lMessageId = 0;
    public int iPlatform = 0;
    public int eType = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(lMessageId, 1);
        os.write(iPlatform, 2);
        // eType is a plain int here, so any value is written, and this struct does not check it
        // against a fixed set.
        os.write(eType, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        lMessageId = is.read(lMessageId, 1, false);
        iPlatform = is.read(iPlatform, 2, false);
        eType = is.read(eType, 3, false);
    }
}
