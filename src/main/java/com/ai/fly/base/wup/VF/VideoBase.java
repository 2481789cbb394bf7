package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class VideoBase extends JceStruct {
    public String sCoverUrl = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sCoverUrl != null) {
            os.write(sCoverUrl, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sCoverUrl = is.readString(0, false);
    }
}
