package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** One page of the moments of category iCategoryId, from lNextId (0 the first page). */
public final class CategoryMomentListReq extends JceStruct {
    public int iCategoryId = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iCategoryId, 0);
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iCategoryId = is.read(iCategoryId, 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
