/*
 * Serializes one moment-list entry as sixteen JCE tags, 0 to 15, in field order. writeTo and
 * readFrom walk the same tags in ascending order, so a new field needs the next free tag in both
 * methods. Primitive fields are always written, while null strings and null nested structs
 * (tVideo, tMaterialInfo, tOperAd, tPlatAd) are left out of the stream.
 */
package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/**
 * One entry of a moment list: iWrapType 0 a moment (a published video), 1 an operator's ad (tOperAd),
 * 2 a platform ad (tPlatAd). A moment's iType is what it was made with: 0 a material, 4 a component
 * template, 5 a camera effect, -1 a local video; iOperate 1 when the viewer liked it.
 */
public final class MomentWrap extends JceStruct {
    public long lMomId = 0;
    public long lUid = 0;
    public VideoBase tVideo = null;
    public int iWrapType = 0;
    public int iType = 0;
    public String sMaterialId = "";
    public String sMaterialType = "";
    public MaterialInfo tMaterialInfo = null;
    public int iFavorNum = 0;
    public int iOperate = 0;
    public int iShareNum = 0;
    public int iDownloadNum = 0;
    public int iCommentNum = 0;
    public String sGuid = "";
    public OperAdInfo tOperAd = null;
    public PlatAdInfo tPlatAd = null;

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(lMomId, 0);
        os.write(lUid, 1);
        // tVideo starts null, so tag 2 is not written at all unless it is set.
        if (tVideo != null) {
            os.write(tVideo, 2);
        }
        os.write(iWrapType, 3);
        os.write(iType, 4);
        if (sMaterialId != null) {
            os.write(sMaterialId, 5);
        }
        if (sMaterialType != null) {
            os.write(sMaterialType, 6);
        }
        if (tMaterialInfo != null) {
            os.write(tMaterialInfo, 7);
        }
        // Tags 8 to 12 are ints and are written even when 0.
        os.write(iFavorNum, 8);
        os.write(iOperate, 9);
        os.write(iShareNum, 10);
        os.write(iDownloadNum, 11);
        os.write(iCommentNum, 12);
        if (sGuid != null) {
            os.write(sGuid, 13);
        }
        // writeTo does not look at iWrapType: each ad struct is written whenever it is non-null,
        // so callers must keep the two consistent.
        if (tOperAd != null) {
            os.write(tOperAd, 14);
        }
        if (tPlatAd != null) {
            os.write(tPlatAd, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        lMomId = is.read(lMomId, 0, false);
        lUid = is.read(lUid, 1, false);
        tVideo = is.read(new VideoBase(), 2, false);
        iWrapType = is.read(iWrapType, 3, false);
        iType = is.read(iType, 4, false);
        sMaterialId = is.readString(5, false);
        sMaterialType = is.readString(6, false);
        tMaterialInfo = is.read(new MaterialInfo(), 7, false);
        iFavorNum = is.read(iFavorNum, 8, false);
        iOperate = is.read(iOperate, 9, false);
        iShareNum = is.read(iShareNum, 10, false);
        iDownloadNum = is.read(iDownloadNum, 11, false);
        iCommentNum = is.read(iCommentNum, 12, false);
        sGuid = is.readString(13, false);
        // Both ad structs are read no matter what iWrapType holds.
        tOperAd = is.read(new OperAdInfo(), 14, false);
        tPlatAd = is.read(new PlatAdInfo(), 15, false);
    }
}
