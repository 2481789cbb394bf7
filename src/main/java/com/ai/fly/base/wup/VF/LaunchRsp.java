/*
 * Holds the country the launch call returns, as the string at tag 0; writeTo skips it when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class LaunchRsp extends JceStruct {
    public String sCountry = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sCountry != null) {
            os.write(sCountry, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sCountry = is.readString(0, false);
    }
}
