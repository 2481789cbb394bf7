/*
 * Six fields on tags 0 to 5, the UserId and then five strings, each written only when non-null and
 * read back in the same ascending order.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** Posts a video as a moment of the user: its uploaded video and cover, and the template it was made from. */
public final class PostMomentReq extends JceStruct {
    public UserId tId = null;
    public String sVideoUrl = "";
    public String sCoverUrl = "";
    public String sMaterialId = "";
    public String sMaterialName = "";
    public String sText = "";

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        // A null string drops its tag from the stream, while an empty string is still written, so
        // the two reach the reader differently.
        if (sVideoUrl != null) {
            os.write(sVideoUrl, 1);
        }
        if (sCoverUrl != null) {
            os.write(sCoverUrl, 2);
        }
        if (sMaterialId != null) {
            os.write(sMaterialId, 3);
        }
        if (sMaterialName != null) {
            os.write(sMaterialName, 4);
        }
        if (sText != null) {
            os.write(sText, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // tId is decoded into a fresh UserId, and each string field takes what readString returns
        // for its tag.
        tId = is.read(new UserId(), 0, false);
        sVideoUrl = is.readString(1, false);
        sCoverUrl = is.readString(2, false);
        sMaterialId = is.readString(3, false);
        sMaterialName = is.readString(4, false);
        sText = is.readString(5, false);
    }
}
