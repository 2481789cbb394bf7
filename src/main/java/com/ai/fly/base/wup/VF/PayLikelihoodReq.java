/*
 * Sends the caller's UserId on tag 0, skipped when null, with an int iProb on tag 1 that is always
 * written. readFrom reads both tags back in that order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class PayLikelihoodReq extends JceStruct {
    public UserId tId = null;
    public int iProb = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(iProb, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        iProb = is.read(iProb, 1, false);
    }
}
