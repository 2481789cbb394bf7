/*
 * A single string, sMsg, under tag 0, skipped when null, which toString shows in readable form.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** The answer to posting a video: the server's message. */
public final class PostMomentRsp extends JceStruct {
    public String sMsg = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (sMsg != null) {
            os.write(sMsg, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        sMsg = is.readString(0, false);
    }

    @Override
    public String toString() {
        // With sMsg null this yields sMsg=null, because string concatenation turns a null
        // reference into the text null.
        return "PostMomentRsp{sMsg=" + sMsg + "}";
    }
}
