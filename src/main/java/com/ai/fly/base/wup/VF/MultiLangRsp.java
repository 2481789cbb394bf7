/*
 * Holds the list of MultiLangBase entries under tag 0. A null vLang writes nothing, while an empty
 * list is still written, so the two differ only in whether tag 0 is present.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

/** The languages the app offers, as LanguageSelectDialog lists them. */
public final class MultiLangRsp extends JceStruct {
    public ArrayList<MultiLangBase> vLang = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (vLang != null) {
            os.write(vLang, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        vLang = is.readList(new MultiLangBase(), 0, false);
    }
}
