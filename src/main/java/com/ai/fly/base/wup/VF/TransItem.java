package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** One transcoded version of a video: its url and codec type (1 h264, 2 h265, 4 av1). */
public final class TransItem extends JceStruct {
    public String sUrl = "";
    public int iType = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (sUrl != null) {
            os.write(sUrl, 0);
        }
        os.write(iType, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sUrl = is.readString(0, false);
        iType = is.read(iType, 1, false);
    }
}
