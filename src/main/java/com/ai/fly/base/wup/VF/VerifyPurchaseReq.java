/*
 * Four tags in field order: UserId on 0, lGoodsId on 1, iGoodsType on 2 and the GooglePurchase on
 * 3. The two structs are skipped when null, and the two numbers are always written.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** Asks the server to verify an in-app purchase of the goods lGoodsId (of type iGoodsType). */
public final class VerifyPurchaseReq extends JceStruct {
    public UserId tId = null;
    public long lGoodsId = 0;
    public int iGoodsType = 0;
    public GooglePurchase tGgPurchase = null;

    @Override
    public void writeTo(JceOutputStream os) {
        if (tId != null) {
            os.write(tId, 0);
        }
        os.write(lGoodsId, 1);
        os.write(iGoodsType, 2);
        if (tGgPurchase != null) {
            os.write(tGgPurchase, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        tId = is.read(new UserId(), 0, false);
        lGoodsId = is.read(lGoodsId, 1, false);
        iGoodsType = is.read(iGoodsType, 2, false);
        // tGgPurchase is decoded into a fresh GooglePurchase, the last of the tags, 0 to 3, that
        // readFrom reads in writeTo's order.
        tGgPurchase = is.read(new GooglePurchase(), 3, false);
    }
}
