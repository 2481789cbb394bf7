/*
 * A long lUid on tag 0 that is always written, and the sNickname and sIcon strings on tags 1 and
 * 2, each omitted when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserBase extends JceStruct {
    public long lUid = 0;
    public String sNickname = "";
    public String sIcon = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lUid, 0);
        if (sNickname != null) {
            os.write(sNickname, 1);
        }
        if (sIcon != null) {
            os.write(sIcon, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // UserProfile, SetUserInfoReq and SetUserInfoRsp all embed this struct, so a tag change
        // here affects each of them.
        lUid = is.read(lUid, 0, false);
        sNickname = is.readString(1, false);
        sIcon = is.readString(2, false);
    }
}
