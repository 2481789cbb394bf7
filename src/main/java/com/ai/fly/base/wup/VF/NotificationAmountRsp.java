/*
 * Single-int struct carrying iAmount under tag 0. Since an int is always written, a zero amount
 * still appears in the stream.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class NotificationAmountRsp extends JceStruct {
    public int iAmount = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iAmount, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        iAmount = is.read(iAmount, 0, false);
    }
}
