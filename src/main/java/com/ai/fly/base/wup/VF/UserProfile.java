/*
 * Nests a UserBase on tag 0, omitted when null, with an int iRank on tag 1 that is always written.
 * readFrom reads tag 0 into a fresh UserBase and then reads tag 1.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserProfile extends JceStruct {
    public UserBase tBase = null;
    public int iRank = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tBase != null) {
            os.write(tBase, 0);
        }
        os.write(iRank, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        tBase = is.read(new UserBase(), 0, false);
        iRank = is.read(iRank, 1, false);
    }
}
