package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** An operator's ad in a moment list: its type (2 has a page of its own), the link it opens, when it was made. */
public final class OperAdInfo extends JceStruct {
    public int iType = 0;
    public String sJumpUrl = "";
    public long lTimestamp = 0;

    /** What tells two ads apart in a list: the link with its time. */
    public String adKey() {
        return sJumpUrl + "_" + lTimestamp;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iType, 0);
        if (sJumpUrl != null) {
            os.write(sJumpUrl, 1);
        }
        os.write(lTimestamp, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iType = is.read(iType, 0, false);
        sJumpUrl = is.readString(1, false);
        lTimestamp = is.read(lTimestamp, 2, false);
    }
}
