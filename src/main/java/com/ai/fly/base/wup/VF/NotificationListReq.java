/*
 * Three primitives, iSrc, iOnlyUnread and lNextId, written unconditionally under tags 0, 1 and 2
 * and read back in the same order. Each keeps its value when its tag is absent.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class NotificationListReq extends JceStruct {
    public int iSrc = 0;
    public int iOnlyUnread = 0;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iSrc, 0);
        os.write(iOnlyUnread, 1);
        os.write(lNextId, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iSrc = is.read(iSrc, 0, false);
        iOnlyUnread = is.read(iOnlyUnread, 1, false);
        lNextId = is.read(lNextId, 2, false);
    }
}
