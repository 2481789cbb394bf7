/*
 * Holds one store music as a JCE struct and moves it to and from the wire by numbered tags 0 to
 * 10. writeTo and readFrom must use the same tag for each field. MusicListRsp, SearchMusicRsp and
 * PostMusicReq carry it inside their own streams.
 */
package com.bi.musicstore.music.ZCOMM;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

/** A music of the store; iDuration in s, iSize in bytes, sSpectrum the URL of its beat data. */
public final class Music extends JceStruct {
    public long lId = 0;
    public String sName = "";
    public String sSinger = "";
    public String sMusicUrl = "";
    public int iSize = 0;
    public String sMD5 = "";
    public String sPicUrl = "";
    public int iDuration = 0;
    public String sSpectrum = "";
    public String sSpectrumMD5 = "";
    public String sLyricUrl = "";

    @Override
    public void writeTo(JceOutputStream os) {
        // Numbers are always written, and a null string field is skipped, so its tag is absent
        // from the stream.
        os.write(lId, 0);
        if (sName != null) {
            os.write(sName, 1);
        }
        if (sSinger != null) {
            os.write(sSinger, 2);
        }
        if (sMusicUrl != null) {
            os.write(sMusicUrl, 3);
        }
        os.write(iSize, 4);
        if (sMD5 != null) {
            os.write(sMD5, 5);
        }
        if (sPicUrl != null) {
            os.write(sPicUrl, 6);
        }
        os.write(iDuration, 7);
        if (sSpectrum != null) {
            os.write(sSpectrum, 8);
        }
        if (sSpectrumMD5 != null) {
            os.write(sSpectrumMD5, 9);
        }
        if (sLyricUrl != null) {
            os.write(sLyricUrl, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Each read passes false, so a missing tag does not fail the read; a number field then
        // keeps the current value it passes in as the default.
        lId = is.read(lId, 0, false);
        sName = is.readString(1, false);
        sSinger = is.readString(2, false);
        sMusicUrl = is.readString(3, false);
        iSize = is.read(iSize, 4, false);
        sMD5 = is.readString(5, false);
        sPicUrl = is.readString(6, false);
        iDuration = is.read(iDuration, 7, false);
        sSpectrum = is.readString(8, false);
        sSpectrumMD5 = is.readString(9, false);
        sLyricUrl = is.readString(10, false);
    }
}
