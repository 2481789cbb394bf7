package com.ai.fly.base.wup.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportEventReq extends JceStruct {
    public String sType = "";
    public String sContent = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sType != null) {
            os.write(sType, 0);
        }
        if (sContent != null) {
            os.write(sContent, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sType = is.readString(0, false);
        sContent = is.readString(1, false);
    }
}
