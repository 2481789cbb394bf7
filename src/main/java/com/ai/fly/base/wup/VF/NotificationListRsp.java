/*
 * Notification entries on tag 0, left out when null, and an always-written lNextId on tag 1.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

public final class NotificationListRsp extends JceStruct {
    public ArrayList<Notification> vNotification = null;
    public long lNextId = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (vNotification != null) {
            os.write(vNotification, 0);
        }
        os.write(lNextId, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Each element at tag 0 is decoded as a Notification, with the blank instance as its type
        // template.
        vNotification = is.readList(new Notification(), 0, false);
        lNextId = is.read(lNextId, 1, false);
    }
}
