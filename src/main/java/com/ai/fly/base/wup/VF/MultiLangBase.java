/*
 * One language entry: a code and two display strings on tags 0 to 2, each omitted when null.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

public final class MultiLangBase extends JceStruct {
    public String sLangCode = "";
    public String sLang = "";
    public String sLangEng = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sLangCode != null) {
            os.write(sLangCode, 0);
        }
        if (sLang != null) {
            os.write(sLang, 1);
        }
        if (sLangEng != null) {
            os.write(sLangEng, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tags are read in the same ascending order writeTo uses, so adding a field means taking
        // tag 3 in both methods.
        sLangCode = is.readString(0, false);
        sLang = is.readString(1, false);
        sLangEng = is.readString(2, false);
    }
}
