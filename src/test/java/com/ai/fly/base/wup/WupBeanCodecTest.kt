/*
 * Checks the JCE encoding of the WUP beans. Each struct's toByteArray is read back with readFrom
 * into a fresh instance, and the exact bytes of small structs are compared. No Android classes are
 * used, so it runs as a plain JUnit test.
 */
package com.ai.fly.base.wup

import com.ai.fly.base.wup.VF.LaunchRsp
import com.ai.fly.base.wup.VF.LoginRsp
import com.ai.fly.base.wup.VF.MaterRecordWrap
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.base.wup.VF.UserBase
import com.ai.fly.base.wup.VF.UserId
import com.ai.fly.base.wup.VF.UserInfoReq
import com.ai.fly.base.wup.VF.UserProfile
import com.duowan.taf.jce.JceInputStream
import com.duowan.taf.jce.JceStruct
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WupBeanCodecTest {

    /**
     * The writer and reader may be different classes; that is how the last test reads VF bytes as
     * a ZCOMM struct.
     */
    private fun <T : JceStruct> roundTrip(struct: JceStruct, into: T): T =
        into.apply { readFrom(JceInputStream(struct.toByteArray())) }

    @Test
    fun nestedStructsListsAndWideValuesRoundTrip() {
        val rsp = LoginRsp().apply {
            // 70000 is beyond the short range, so it needs a wider integer form to come back
            // whole.
            iNew = 70000
            // 300 characters is more than a one-byte length can hold, so the string must take the
            // longer-length form.
            sToken = "t".repeat(300)
            sMsg = null
            tProfile = UserProfile().apply {
                iRank = -3
                // 1 shl 40 is 1099511627776, which needs a long; the nickname checks multibyte
                // characters.
                tBase = UserBase().apply { lUid = 1L shl 40; sNickname = "名字" }
            }
        }
        val back = roundTrip(rsp, LoginRsp())
        assertEquals(70000, back.iNew)
        assertEquals(rsp.sToken, back.sToken)
        assertNull(back.sMsg)
        assertEquals(-3, back.tProfile.iRank)
        assertEquals(1L shl 40, back.tProfile.tBase.lUid)
        assertEquals("名字", back.tProfile.tBase.sNickname)

        val list = MaterialRecordListRsp().apply {
            lNextId = -1
            // The second element is left at its defaults; its sMatId reads back as "".
            vRec = arrayListOf(MaterRecordWrap().apply { sMatId = "a"; lMakeTime = 200 }, MaterRecordWrap())
        }
        val listBack = roundTrip(list, MaterialRecordListRsp())
        assertEquals(-1L, listBack.lNextId)
        assertEquals(listOf("a", ""), listBack.vRec.map { it.sMatId })
        assertEquals(200L, listBack.vRec[0].lMakeTime)
    }

    @Test
    fun writesJceHeadsAndCompactIntegers() {
        // head = tag << 4 | type: ZERO_TAG 12, BYTE 0, SHORT 1, STRING1 6
        assertArrayEquals(byteArrayOf(0x0C), UserInfoReq().toByteArray())
        // An unset UserInfoReq (lUid 0) writes only the zero head 0x0C. Here 5 fits a byte: head
        // 0x00 (tag 0, BYTE), then 5. Next, 256 does not fit: head 0x01 (tag 0, SHORT), then 0x01
        // 0x00. Last, "IN" takes head 0x06, then length 2, then its two bytes.
        assertArrayEquals(byteArrayOf(0x00, 5), UserInfoReq().apply { lUid = 5 }.toByteArray())
        assertArrayEquals(byteArrayOf(0x01, 0x01, 0x00), UserInfoReq().apply { lUid = 256 }.toByteArray())
        assertArrayEquals(byteArrayOf(0x06, 2, 'I'.code.toByte(), 'N'.code.toByte()), LaunchRsp().apply { sCountry = "IN" }.toByteArray())
    }

    @Test
    fun zcommUserIdReadsTheSharedFieldsOfVfUserId() {
        val vf = UserId().apply { lUid = 9; sGuid = "g"; sToken = "x"; sCountry = "BR" }
        // Fields at shared tags read back; sToken is not checked.
        val zcomm = roundTrip(vf, com.ai.fly.base.wup.ZCOMM.UserId())
        assertEquals(9L, zcomm.lUid)
        assertEquals("g", zcomm.sGuid)
        assertEquals("BR", zcomm.sCountry)
    }
}
