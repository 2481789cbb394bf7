/*
 * Sends a UserId and a UserBase on tags 0 and 1, each skipped when null, plus an int eMod on tag 2
 * that is always written.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class SetUserInfoReq extends JceStruct {
    public UserId tId = null;
    public UserBase tBase = null;
    public int eMod = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        if (tBase != null) {
            os.write(tBase, 1);
        }
        os.write(eMod, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        tBase = is.read(new UserBase(), 1, false);
        // eMod is read with its current value as the default, so a fresh object gets 0 when tag 2
        // is absent.
        eMod = is.read(eMod, 2, false);
    }
}
