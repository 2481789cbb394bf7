/*
 * Returns one UserBase under tag 0, omitted when null. readFrom decodes it into a new UserBase,
 * the same struct SetUserInfoReq sends.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SetUserInfoRsp extends JceStruct {
    public UserBase tBase = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tBase != null) {
            os.write(tBase, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tBase = is.read(new UserBase(), 0, false);
    }
}
