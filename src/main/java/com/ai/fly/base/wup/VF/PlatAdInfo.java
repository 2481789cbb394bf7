package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** A platform (ad network) ad in a moment list: the ad unit it is filled from. */
public final class PlatAdInfo extends JceStruct {
    public String sAdId = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sAdId != null) {
            os.write(sAdId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sAdId = is.readString(0, false);
    }
}
