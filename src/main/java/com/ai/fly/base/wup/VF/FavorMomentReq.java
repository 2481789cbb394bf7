/*
 * Both fields are plain numbers, so writeTo always writes tags 0 and 1, and readFrom keeps a
 * field's current value when its tag is missing.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** Likes (iOperate 1) or unlikes (0) moment lMomId. */
public final class FavorMomentReq extends JceStruct {
    public long lMomId = 0;
    public int iOperate = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lMomId, 0);
        os.write(iOperate, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        lMomId = is.read(lMomId, 0, false);
        iOperate = is.read(iOperate, 1, false);
    }
}
