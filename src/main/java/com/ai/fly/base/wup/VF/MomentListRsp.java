/*
 * A list of MomentWrap entries on tag 0, omitted when null, and a long lNextId on tag 1 that is
 * always written.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class MomentListRsp extends JceStruct {
    public ArrayList<MomentWrap> vMomWrap = null;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (vMomWrap != null) {
            os.write(vMomWrap, 0);
        }
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // readList decodes every element at tag 0 as a MomentWrap, using the blank instance as its
        // type template.
        vMomWrap = is.readList(new MomentWrap(), 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
