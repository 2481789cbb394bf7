/*
 * Identifies a moment and its material: lMomId on tag 0, always written, and the material id and
 * type strings on tags 1 and 2, each omitted when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class ReportVideoDownloadReq extends JceStruct {
    public long lMomId = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lMomId, 0);
        if (sMaterialId != null) {
            os.write(sMaterialId, 1);
        }
        if (sMaterialType != null) {
            os.write(sMaterialType, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Reads run in the same tag order, 0, 1, 2, as writeTo.
        lMomId = is.read(lMomId, 0, false);
        sMaterialId = is.readString(1, false);
        sMaterialType = is.readString(2, false);
    }
}
