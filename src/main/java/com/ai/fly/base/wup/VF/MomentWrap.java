package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MomentWrap extends JceStruct {
    public long lMomId = 0;
    public long lUid = 0;
    public VideoBase tVideo = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lMomId, 0);
        os.write(lUid, 1);
        if (tVideo != null) {
            os.write(tVideo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        lMomId = is.read(lMomId, 0, false);
        lUid = is.read(lUid, 1, false);
        tVideo = is.read(new VideoBase(), 2, false);
    }
}
