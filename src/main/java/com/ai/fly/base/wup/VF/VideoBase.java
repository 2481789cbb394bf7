package com.ai.fly.base.wup.VF;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * A moment's video: its cover, its urls (sQuicVideoUrl a low-definition copy, sWaterVideoUrl one with
 * the watermark, vTransVideo the transcoded copies), its size and duration (seconds), its MD5 and
 * file size in bytes.
 */
public final class VideoBase extends JceStruct {
    public String sCoverUrl = "";
    public String sVideoUrl = "";
    public String sQuicVideoUrl = "";
    public String sWaterVideoUrl = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public int iDuration = 0;
    public ArrayList<TransItem> vTransVideo = null;
    public String sMD5 = "";
    public long lSize = 0;

    @Override
    public void writeTo(JceOutputStream os) {
        if (sCoverUrl != null) {
            os.write(sCoverUrl, 0);
        }
        if (sVideoUrl != null) {
            os.write(sVideoUrl, 1);
        }
        if (sQuicVideoUrl != null) {
            os.write(sQuicVideoUrl, 2);
        }
        if (sWaterVideoUrl != null) {
            os.write(sWaterVideoUrl, 3);
        }
        os.write(iWidth, 4);
        os.write(iHeight, 5);
        os.write(iDuration, 6);
        if (vTransVideo != null) {
            os.write(vTransVideo, 7);
        }
        if (sMD5 != null) {
            os.write(sMD5, 8);
        }
        os.write(lSize, 9);
    }

    @Override
    public void readFrom(JceInputStream is) {
        sCoverUrl = is.readString(0, false);
        sVideoUrl = is.readString(1, false);
        sQuicVideoUrl = is.readString(2, false);
        sWaterVideoUrl = is.readString(3, false);
        iWidth = is.read(iWidth, 4, false);
        iHeight = is.read(iHeight, 5, false);
        iDuration = is.read(iDuration, 6, false);
        vTransVideo = is.readList(new TransItem(), 7, false);
        sMD5 = is.readString(8, false);
        lSize = is.read(lSize, 9, false);
    }
}
