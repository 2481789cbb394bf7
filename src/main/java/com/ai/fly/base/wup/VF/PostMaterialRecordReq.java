/*
 * A UserId on tag 0 and a list of MaterRecordWrap on tag 1, each omitted when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class PostMaterialRecordReq extends JceStruct {
    public UserId tId = null;
    public ArrayList<MaterRecordWrap> vRec = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        if (vRec != null) {
            os.write(vRec, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        // The list elements decode as MaterRecordWrap, the same element type MaterialRecordListRsp
        // carries.
        vRec = is.readList(new MaterRecordWrap(), 1, false);
    }
}
