/*
 * A list of MaterRecordWrap entries on tag 0, left out when null, and an always-written lNextId on
 * tag 1.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class MaterialRecordListRsp extends JceStruct {
    public ArrayList<MaterRecordWrap> vRec = null;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (vRec != null) {
            os.write(vRec, 0);
        }
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // The blank MaterRecordWrap tells readList which struct type to decode each element of tag
        // 0 as.
        vRec = is.readList(new MaterRecordWrap(), 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
