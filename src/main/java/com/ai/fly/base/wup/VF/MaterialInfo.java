package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** The material a moment was made with, as its preview shows it: name and icon. */
public final class MaterialInfo extends JceStruct {
    public String sMaterialName = "";
    public String sMaterialIconUrl = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sMaterialName != null) {
            os.write(sMaterialName, 0);
        }
        if (sMaterialIconUrl != null) {
            os.write(sMaterialIconUrl, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sMaterialName = is.readString(0, false);
        sMaterialIconUrl = is.readString(1, false);
    }
}
