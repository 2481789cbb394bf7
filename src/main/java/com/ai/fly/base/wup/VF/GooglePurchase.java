/*
 * Carries three strings under tags 0, 1 and 2, in the same order for writing and reading.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** A Google Play purchase as the app hands it to the server to verify. */
public final class GooglePurchase extends JceStruct {
    public String sPackageName = "";
    public String sPurchaseToken = "";
    public String sProductId = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // A null string is skipped, so clearing a field drops its tag from the stream instead of
        // sending an empty value.
        if (sPackageName != null) {
            os.write(sPackageName, 0);
        }
        if (sPurchaseToken != null) {
            os.write(sPurchaseToken, 1);
        }
        if (sProductId != null) {
            os.write(sProductId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sPackageName = is.readString(0, false);
        sPurchaseToken = is.readString(1, false);
        sProductId = is.readString(2, false);
    }
}
