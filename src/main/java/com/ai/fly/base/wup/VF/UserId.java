/*
 * Carries user identity fields: lUid on tag 0, always written, and five strings on tags 1 to 5,
 * each omitted when null. Several requests here embed it, among them LogoutReq, PostMomentReq,
 * ShareVideoReq and VerifyPurchaseReq, so they all share its tag layout.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class UserId extends JceStruct {
    public long lUid = 0;
    public String sGuid = "";
    public String sToken = "";
    public String sVersion = "";
    public String sCountry = "";
    public String sLang = "";

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lUid, 0);
        if (sGuid != null) {
            os.write(sGuid, 1);
        }
        // sToken sits on tag 2. A null token leaves the tag out, while an empty one is still sent.
        if (sToken != null) {
            os.write(sToken, 2);
        }
        if (sVersion != null) {
            os.write(sVersion, 3);
        }
        if (sCountry != null) {
            os.write(sCountry, 4);
        }
        if (sLang != null) {
            os.write(sLang, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        lUid = is.read(lUid, 0, false);
        sGuid = is.readString(1, false);
        sToken = is.readString(2, false);
        sVersion = is.readString(3, false);
        sCountry = is.readString(4, false);
        sLang = is.readString(5, false);
    }
}
