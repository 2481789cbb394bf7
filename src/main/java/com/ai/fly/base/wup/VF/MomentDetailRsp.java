/*
 * Wraps one MomentWrap under tag 0, and writeTo skips it when null, so a reader may find tag 0
 * absent.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** The moment asked for by MomentDetailReq. */
public final class MomentDetailRsp extends JceStruct {
    public MomentWrap tMomWrap = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tMomWrap != null) {
            os.write(tMomWrap, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // A new MomentWrap serves as the template that tag 0 is decoded into.
        tMomWrap = is.read(new MomentWrap(), 0, false);
    }
}
