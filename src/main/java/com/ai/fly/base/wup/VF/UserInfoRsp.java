/*
 * Wraps one UserProfile on tag 0, skipped when null. It is the same nested type that LoginRsp
 * carries on its tag 3.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserInfoRsp extends JceStruct {
    public UserProfile tProfile = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tProfile != null) {
            os.write(tProfile, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tProfile = is.read(new UserProfile(), 0, false);
    }
}
