/*
 * Login answer: iNew is always written on tag 0, while sToken, sMsg and the UserProfile go on tags
 * 1 to 3 and are skipped when null. readFrom reads the same tags in the same ascending order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class LoginRsp extends JceStruct {
    public int iNew = 0;
    public String sToken = "";
    public String sMsg = "";
    public UserProfile tProfile = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(iNew, 0);
        if (sToken != null) {
            os.write(sToken, 1);
        }
        if (sMsg != null) {
            os.write(sMsg, 2);
        }
        if (tProfile != null) {
            os.write(tProfile, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        iNew = is.read(iNew, 0, false);
        sToken = is.readString(1, false);
        sMsg = is.readString(2, false);
        // The profile is decoded into a fresh UserProfile, whose own readFrom fills its nested
        // UserBase and iRank.
        tProfile = is.read(new UserProfile(), 3, false);
    }
}
