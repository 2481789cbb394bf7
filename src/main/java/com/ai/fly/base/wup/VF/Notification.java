/*
 * One notification item on JCE tags 0 to 8 in field order: two long ids, the int iTag, five
 * display strings and an int iPostTime. The ids, iTag and iPostTime are primitives and are always
 * written, while each string is skipped when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class Notification extends JceStruct {
    public long lUid = 0;
    public long lMomId = 0;
    public int iTag = 0;
    public String sNickname = "";
    public String sIconUrl = "";
    public String sPicUrl = "";
    public String sMessage = "";
    public String sContent = "";
    public int iPostTime = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        // The field iTag is ordinary data and has nothing to do with the tag numbers; here it
        // happens to sit on tag 2.
        os.write(lUid, 0);
        os.write(lMomId, 1);
        os.write(iTag, 2);
        if (sNickname != null) {
            os.write(sNickname, 3);
        }
        if (sIconUrl != null) {
            os.write(sIconUrl, 4);
        }
        if (sPicUrl != null) {
            os.write(sPicUrl, 5);
        }
        if (sMessage != null) {
            os.write(sMessage, 6);
        }
        if (sContent != null) {
            os.write(sContent, 7);
        }
        os.write(iPostTime, 8);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Each primitive read passes its current value as the default, so a missing tag leaves a
        // fresh object's 0 in place.
        lUid = is.read(lUid, 0, false);
        lMomId = is.read(lMomId, 1, false);
        iTag = is.read(iTag, 2, false);
        sNickname = is.readString(3, false);
        sIconUrl = is.readString(4, false);
        sPicUrl = is.readString(5, false);
        sMessage = is.readString(6, false);
        sContent = is.readString(7, false);
        iPostTime = is.read(iPostTime, 8, false);
    }
}
