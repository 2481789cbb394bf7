/*
 * Single-int struct: iSrc is always written under tag 0 and read back with its current value as
 * the default.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class NotificationAmountReq extends JceStruct {
    public int iSrc = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iSrc, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iSrc = is.read(iSrc, 0, false);
    }
}
