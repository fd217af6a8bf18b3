package com.callalin.datasdk

import java.util.concurrent.ConcurrentHashMap

/**
 * NXD 의 로그 전송을 위한 유저 정보
 *
 * @property npsn Nexon PSN, 0L 은 빈값으로 취급
 * @property guid 유저 고유 guid.
 * @property tpaType tpa 유형
 * @property nexonSn Cross 유저 sn
 * @property nexonSnType nexonSn 유형
 * @property accountNo 계정 번호
 * @property accountType 계정 유형
 * @property sessionId 사용자 세션 ID
 * @property umk umk 값
 */
class NXDUserInfo {
    /**
     * A value of 0L counts as absent in info(), the same as null.
     */
    var npsn: Long? = null

    var guid: String? = null

    var nexonSn: Long? = null

    var nexonSnType: String? = null

    var accountNo: String? = null
    var accountType: String? = null
    var sessionId: String? = null //유저의 세션 정보
    var umk: String? = null

    var tpaType: String? = null

    /**
     * Instantiates a new Nxd user info.
     */
    constructor()

    /**
     * Instantiates a new Nxd user info.
     *
     * @param userInfo the user info
     */
    constructor(userInfo: NXDUserInfo) {
        // All fields are Long or String, so copying the references gives a snapshot. Later changes
        // to the source's fields do not reach this copy.
        this.npsn = userInfo.npsn
        this.guid = userInfo.guid
        this.nexonSn = userInfo.nexonSn
        this.nexonSnType = userInfo.nexonSnType
        this.accountNo = userInfo.accountNo
        this.accountType = userInfo.accountType
        this.sessionId = userInfo.sessionId
        this.umk = userInfo.umk
        this.tpaType = userInfo.tpaType
    }

    /**
     *  NPA 서버 전송을 위한 정보 리턴
     *  유저정보 관련한 정보만 맵형태로 반환
     */
    fun info(): Map<String, Any> {
        // ConcurrentHashMap rejects null values, so every field is filtered before it is put into
        // the map.
        val infoMap = ConcurrentHashMap<String, Any>()

        // Zero numbers and empty strings are left out like null. For example, npsn=0L with guid=""
        // adds neither key.
        npsn?.let { if (it == 0L) null else it }?.let { infoMap[KEY_NPSN] = it }
        guid?.let { it.ifEmpty { null } }?.let { infoMap[KEY_GUID] = it }

        // This key is a literal, with no constant in the companion object.
        sessionId?.let { it.ifEmpty { null } }?.let { infoMap["sessionid"] = it }

        accountNo?.let { it.ifEmpty { null } }?.let { infoMap[KEY_ACCOUNTNO] = it }
        accountType?.let { it.ifEmpty { null } }?.let { infoMap[KEY_ACCOUNTTYPE] = it }

        umk?.let { it.ifEmpty { null } }?.let { infoMap[KEY_UMK] = it }

        nexonSn?.let { if (it == 0L) null else it }?.let { infoMap[KEY_NEXONSN] = it }
        nexonSnType?.let { it.ifEmpty { null } }?.let { infoMap[KEY_NEXONSNTYPE] = it }

        // 빈값은 전송하지 않음
        tpaType?.let { it.ifEmpty { null } }?.let { infoMap[KEY_TPATYPE] = it }

        return infoMap
    }

    /**
     * 유저정보 비교
     */
    fun isEquals(userInfo: NXDUserInfo?): Boolean {
        // A null argument is never equal. Fields are compared as stored, so npsn 0L and npsn null
        // differ here even though info() treats both as absent.
        if (userInfo == null) {
            return false
        }

        // 비교할 필드 쌍 리스트 생성
        val fieldPairs = listOf(
            Pair(npsn, userInfo.npsn),
            Pair(guid, userInfo.guid),
            Pair(nexonSn, userInfo.nexonSn),
            Pair(nexonSnType, userInfo.nexonSnType),
            Pair(accountNo, userInfo.accountNo),
            Pair(accountType, userInfo.accountType),
            Pair(sessionId, userInfo.sessionId),
            Pair(umk, userInfo.umk),
            Pair(tpaType, userInfo.tpaType)
        )

        // 모든 필드 쌍이 같은지 검사
        return !fieldPairs.any { it.first != it.second }
    }

    companion object {
        const val KEY_NPSN: String = "npsn"
        const val KEY_GUID: String = "guid"
        const val KEY_NEXONSN: String = "nexonsn"
        const val KEY_NEXONSNTYPE: String = "nexonsntype"

        const val KEY_ACCOUNTNO: String = "accountno"
        const val KEY_ACCOUNTTYPE: String = "accounttype"

        const val KEY_UMK: String = "umk"

        const val KEY_TPATYPE: String = "tpatype"
    }
}
