package com.callalin.datasdk.storage

import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDLogger
import com.callalin.nexonanalyticssdk.NxLogInfo
import kr.co.callalin.npaccount.stats.analytics.storage.NPADatabase

/** Stores data SDK logs and their summary counts in the "nxlog" database, beside the analytics SDK's logs. */
class NPALogRepositoryImpl private constructor() {
    private val database: NPADatabase
        get() = NPADatabase.getInstance(NPAContextManager.getInstance().context)

    fun insertSummaryInfo(logType: String, summaryType: Int) {
        try {
            database.writableDatabase.execSQL("INSERT INTO summary_info (log_type, summary_type) VALUES ( ?, ? )",
                arrayOf<Any>(logType, summaryType))
        } catch (e: Exception) {
            NXDLogger.e("insertSummaryInfo(), $e")
        }
    }

    /** The log's time is kept relative to the run's start time, which the log key's common info holds. */
    fun insertLog(logKey: Long, log: NXPLog): Boolean {
        val startTime = NxLogInfo.getInstance().initTime
        return database.insertLog(NPAConvertUtil.convertMapToString(log.log), logKey, log.createLogTime - startTime,
            log.logType, false, startTime, false, NPALogInfo.getInstance().countryName)
    }

    companion object {
        private val instance = NPALogRepositoryImpl()

        @JvmStatic
        fun getInstance() = instance
    }
}
