/*
 * Carries the caller's UserId on tag 0, lMomId on tag 1, and three strings on tags 2 to 4:
 * material id, material type and sChannel. Only lMomId is written unconditionally, while the
 * UserId and the strings are skipped when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ShareVideoReq extends JceStruct {
    public UserId tId = null;
    public long lMomId = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public String sChannel = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(lMomId, 1);
        if (sMaterialId != null) {
            os.write(sMaterialId, 2);
        }
        if (sMaterialType != null) {
            os.write(sMaterialType, 3);
        }
        if (sChannel != null) {
            os.write(sChannel, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // readFrom must use the same tag numbers and types as writeTo, here 0 to 4 in order.
        tId = is.read(new UserId(), 0, false);
        lMomId = is.read(lMomId, 1, false);
        sMaterialId = is.readString(2, false);
        sMaterialType = is.readString(3, false);
        sChannel = is.readString(4, false);
    }
}
