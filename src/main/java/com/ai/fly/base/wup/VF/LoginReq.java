/*
 * Carries a login: the UserId struct at tag 0, the method number at tag 1 and three strings at
 * tags 2 to 4.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class LoginReq extends JceStruct {
    public UserId tId = null;
    public int iLoginMethod = 0;
    public String sOpenId = "";
    public String sIdToken = "";
    public String sBusinessToken = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // tId starts null and is written only once set; readFrom reads it into a new UserId.
        if (tId != null) {
            os.write(tId, 0);
        }
        // iLoginMethod has no null state, so it is always written, 0 included.
        os.write(iLoginMethod, 1);
        if (sOpenId != null) {
            os.write(sOpenId, 2);
        }
        if (sIdToken != null) {
            os.write(sIdToken, 3);
        }
        if (sBusinessToken != null) {
            os.write(sBusinessToken, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        iLoginMethod = is.read(iLoginMethod, 1, false);
        sOpenId = is.readString(2, false);
        sIdToken = is.readString(3, false);
        sBusinessToken = is.readString(4, false);
    }
}
