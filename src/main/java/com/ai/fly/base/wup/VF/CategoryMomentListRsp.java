/*
 * A JCE struct whose writeTo and readFrom use the same tags 0 to 4 for the same fields, so the two
 * must change together when a field is added or moved.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

/** A page of a category's moments with the category's title and description; lNextId -1 ends the list. */
public final class CategoryMomentListRsp extends JceStruct {
    public long lId = 0;
    public long lNextId = 0;
    public String sTitle = "";
    public String sDescription = "";
    public ArrayList<MomentWrap> vMomWrap = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lId, 0);
        os.write(lNextId, 1);
        // Null strings and a null list are left out of the stream rather than written.
        if (sTitle != null) {
            os.write(sTitle, 2);
        }
        if (sDescription != null) {
            os.write(sDescription, 3);
        }
        if (vMomWrap != null) {
            os.write(vMomWrap, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Each numeric read passes the field's current value as its default, which it keeps when
        // the tag is missing.
        lId = is.read(lId, 0, false);
        lNextId = is.read(lNextId, 1, false);
        sTitle = is.readString(2, false);
        sDescription = is.readString(3, false);
        // The MomentWrap instance passed in gives readList the element type to read.
        vMomWrap = is.readList(new MomentWrap(), 4, false);
    }
}
