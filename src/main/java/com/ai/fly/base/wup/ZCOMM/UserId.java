package com.ai.fly.base.wup.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * Tags 0, 1, 3 and 4 hold the same fields as in VF.UserId, so either class reads the other's bytes.
 */
public final class UserId extends JceStruct {
    public long lUid = 0;
    public String sGuid = "";
    public String sVersion = "";
    public String sCountry = "";
    public int iAppId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lUid, 0);
        if (sGuid != null) {
            os.write(sGuid, 1);
        }
        if (sVersion != null) {
            os.write(sVersion, 3);
        }
        if (sCountry != null) {
            os.write(sCountry, 4);
        }
        os.write(iAppId, 6);
    }

    @Override
    public void readFrom(JceInputStream is) {
        lUid = is.read(lUid, 0, false);
        sGuid = is.readString(1, false);
        sVersion = is.readString(3, false);
        sCountry = is.readString(4, false);
        iAppId = is.read(iAppId, 6, false);
    }
}
