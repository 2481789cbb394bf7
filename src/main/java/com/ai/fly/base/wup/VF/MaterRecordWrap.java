/*
 * One material record with an id, name, picture and make time on JCE tags 0 to 3. readFrom must
 * read the same tags, in the same order, that writeTo writes.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MaterRecordWrap extends JceStruct {
    public String sMatId = "";
    public String sMatName = "";
    public String sMatPic = "";
    public long lMakeTime = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (sMatId != null) {
            os.write(sMatId, 0);
        }
        if (sMatName != null) {
            os.write(sMatName, 1);
        }
        if (sMatPic != null) {
            os.write(sMatPic, 2);
        }
        // lMakeTime is a primitive, so it is written even when it is 0.
        os.write(lMakeTime, 3);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sMatId = is.readString(0, false);
        sMatName = is.readString(1, false);
        sMatPic = is.readString(2, false);
        // The current value is passed as the default for this optional tag, so a fresh object
        // keeps 0 when tag 3 is absent.
        lMakeTime = is.read(lMakeTime, 3, false);
    }
}
