/*
 * lMomId is always written under tag 0 and read back from it, keeping its current value when the
 * tag is missing.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** Asks for one moment by its id. */
public final class MomentDetailReq extends JceStruct {
    public long lMomId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lMomId, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        lMomId = is.read(lMomId, 0, false);
    }
}
