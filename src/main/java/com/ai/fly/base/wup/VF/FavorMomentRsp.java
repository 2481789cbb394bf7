/*
 * A single-field JCE struct: iFavorNum goes out and comes back under tag 0, and stays 0 when the
 * reply omits it.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** The moment's number of likes after a FavorMomentReq. */
public final class FavorMomentRsp extends JceStruct {
    public int iFavorNum = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iFavorNum, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iFavorNum = is.read(iFavorNum, 0, false);
    }
}
