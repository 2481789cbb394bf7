package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** The app's launch call: who launches and the SIM operator; the answer (LaunchRsp) is the country. */
public final class LaunchReq extends JceStruct {
    public UserId tId = null;
    public String sSimOperator = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        if (sSimOperator != null) {
            os.write(sSimOperator, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        sSimOperator = is.readString(1, false);
    }
}
