/*
 * Builds NXPInternalStageLog entries for numbered SDK stages and stores them through the log
 * repository, but only while isInternalStageOn is true. enqueueInternalStage attaches the
 * predefined comment for the stage code and builds the body under a lock. It then either parks the
 * log in a shared in-memory queue or drains that queue on an IO coroutine into enqueueCoreLog.
 * Logs parked before NPALogInfo reports the game screen as entered are written only when a later
 * call arrives after that point. enqueueGmsInternalLog packs a request count and an optional error
 * message into the info map and goes through the same path.
 */
package com.callalin.datasdk.internal

import com.callalin.datasdk.core.NPALogInfo
import kr.co.callalin.npaccount.stats.analytics.core.NPALogManager
import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.feature.sendresult.NPALogProcessingResult
import com.callalin.datasdk.log.NXPInternalStageLog
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.storage.NPALogRepositoryImpl
import com.callalin.datasdk.util.NXDLogger

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object NXDInternalStageManager {
    /**
     * This lock guards only the building of the log body, not queueing or storage, so concurrent
     * callers never build bodies at the same time.
     */
    private val prevStageLock = Object()
    /**
     * This is a concurrent queue, so callers add to it without a lock. Draining synchronizes on
     * the queue object itself, so only one coroutine empties it at a time.
     */
    private val internalLogQueue: Queue<NXPLog> = ConcurrentLinkedQueue()

    const val INTERNAL_STAGE_CODE_INITIALIZE = 1000
    const val INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO = 1001
    const val INTERNAL_STAGE_CODE_OPEN_DATABASE = 1002
    const val INTERNAL_STAGE_CODE_UPGRADE_DATABASE = 1003
    const val INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG = 1004
    const val INTERNAL_STAGE_CODE_TIME_SYNC = 2000
    const val INTERNAL_STAGE_CODE_GEOIP_SYNC = 2001
    const val INTERNAL_STAGE_CODE_SEND_FIRST_LOG = 2002
    const val INTERNAL_STAGE_CODE_GMS_ADID = 2003
    const val INTERNAL_STAGE_CODE_GMS_APP_SET_ID = 2004
    const val INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN = 3000
    const val INTERNAL_STAGE_CODE_LOGIN_FIRST = 3001

    const val INTERNAL_STAGE_COMMENT_INITIALIZE = "Initialization has been started."
    const val INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO = "System information has been initialized."
    const val INTERNAL_STAGE_COMMENT_OPEN_DATABASE = "Database has been opened."
    const val INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE = "Database has been upgraded."
    const val INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG = "NXLog enqueued for the first time."
    const val INTERNAL_STAGE_COMMENT_TIME_SYNC = "Time sync has been completed."
    const val INTERNAL_STAGE_COMMENT_GEOIP_SYNC = "Geoip sync has been completed."
    const val INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG = "NXLog sent for the first time."
    const val INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN = "It has been entered for the first time."
    const val INTERNAL_STAGE_COMMENT_LOGIN_FIRST = "It has been logged in for the first time."
    const val INTERNAL_STAGE_COMMENT_GMS_ADID = "GMS Adid retrieval has been completed."
    const val INTERNAL_STAGE_COMMENT_GMS_APP_SET_ID = "GMS Appsetid retrieval has been completed."

    const val META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn"

    /**
     * This is the master switch. It is false by default, so no stage log is built or kept until it
     * is set to true.
     */
    var isInternalStageOn = false

    @JvmOverloads
    fun enqueueInternalStage(
        stageCode: Int,
        info: Map<String, Any>? = null,
    ) {
        // When the switch is off, the log is dropped rather than parked, so it cannot be recovered
        // if the switch is turned on later.
        if (!isInternalStageOn) {
            NXDLogger.e("Internal Stage Log OFF.")
            return
        }

        // A code with no predefined comment still produces a log; it just carries no predefined
        // text.
        val comment = getPredefinedComment(stageCode)

        val log =
            synchronized(prevStageLock) {
                createLogBody(stageCode, comment, info)
            }

        // Before the game screen is entered, nothing drains the queue. Parked logs wait for the
        // first call made after entry, which flushes them together with its own log.
        if (!NPALogInfo.getInstance().isEnterGameScreen()) {
            internalLogQueue.add(log)
            NXDLogger.d("Queueing Internal Stability Log. Stage Code : $stageCode, Comment : $comment")
        } else {
            // Each call launches its own coroutine, but its log joins the queue first and the
            // drain runs under a lock, so logs are inserted in the order they were queued. poll
            // may return null once another drain has emptied the queue.
            internalLogQueue.add(log)
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    synchronized(internalLogQueue) {
                        while (internalLogQueue.isNotEmpty()) {
                            // `poll` can return null if a drain that started earlier emptied the
                            // queue between `isNotEmpty` and this call. The safe call skips that
                            // case.
                            internalLogQueue.poll()?.apply {
                                createLog()
                                enqueueCoreLog(this)
                            }
                        }
                    }
                } catch (e: NullPointerException) {
                    NXDLogger.e("Failed to Enqueue Internal Stage Log. NullPointerException : ${e.message}")
                    NXDExceptionManager.writeUncaughtException(e)
                } catch (e: Exception) {
                    NXDLogger.e("Failed to Enqueue Internal Stage Log. Exception : ${e.message}")
                    NXDExceptionManager.writeUncaughtException(e)
                }
            }
        }
    }

    /**
     * Every log is counted as input and its summary is recorded before insertion. The summary and
     * the count therefore grow even when insertLog returns false. The sender is notified only
     * after a successful insert under the current log key.
     */
    internal fun enqueueCoreLog(log: NXPLog) {
        NPALogProcessingResult.getInstance().addTotalInputLogCount()

        val logRepository = NPALogRepositoryImpl.getInstance()
        logRepository.insertSummaryInfo(log.logType, log.summaryType)
        val result = logRepository.insertLog(NPALogInfo.getInstance().getCurrentLogKey(), log)

        if (result) {
            NPALogManager.getInstance().notifyLogSender()
        }

        NXDLogger.d("Enqueue Internal Stability Log. Success : $result, Comment : ${log.logBody["datasdk_comment"]}")
    }

    /**
     * Only keys present in info are copied. requestCount, requestTime and elapsedTime use hard
     * casts, so the caller must supply an Int, a String and a String. Any other type throws here,
     * outside the coroutine's try block.
     */
    private fun createLogBody(
        stageCode: Int,
        comment: String,
        info: Map<String, Any?>? = null,
    ): NXPInternalStageLog {
        return NXPInternalStageLog().apply {
            this.stageCode = stageCode
            this.comment = comment

            // info가 Null이 아닌경우에만 특정 필드(requestCount, requestTime, elapsedTime, errorCode, error)를 채움
            info?.let {
                info["requestCount"]?.let { requestCount = it as Int }
                info["requestTime"]?.let { requestTime = it as String }
                info["elapsedTime"]?.let { elapsedTime = it as String }
                // Any Number is truncated to Int, so 404L becomes 404 and 3.7 becomes 3. A
                // non-numeric value becomes 0 instead of throwing.
                info["errorCode"]?.let { errorCode = (it as? Number)?.toInt() ?: 0 }
                // A value that is not a String becomes an empty string rather than causing a cast
                // failure.
                info["error"]?.let { error = (it as? String)?.toString() ?: "" }
            }

            // This runs last, after every field above has been assigned from stageCode, comment
            // and info.
            createLogBody()
        }
    }

    /**
     * Maps each known stage code to its comment constant. Codes not listed here, including any
     * added without a matching branch, fall to the else case.
     */
    private fun getPredefinedComment(stageCode: Int): String =
        when (stageCode) {
            INTERNAL_STAGE_CODE_INITIALIZE -> INTERNAL_STAGE_COMMENT_INITIALIZE
            INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO -> INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO
            INTERNAL_STAGE_CODE_OPEN_DATABASE -> INTERNAL_STAGE_COMMENT_OPEN_DATABASE
            INTERNAL_STAGE_CODE_UPGRADE_DATABASE -> INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE
            INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG -> INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG
            INTERNAL_STAGE_CODE_TIME_SYNC -> INTERNAL_STAGE_COMMENT_TIME_SYNC
            INTERNAL_STAGE_CODE_GEOIP_SYNC -> INTERNAL_STAGE_COMMENT_GEOIP_SYNC
            INTERNAL_STAGE_CODE_SEND_FIRST_LOG -> INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG
            INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN -> INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN
            INTERNAL_STAGE_CODE_LOGIN_FIRST -> INTERNAL_STAGE_COMMENT_LOGIN_FIRST
            INTERNAL_STAGE_CODE_GMS_ADID -> INTERNAL_STAGE_COMMENT_GMS_ADID
            INTERNAL_STAGE_CODE_GMS_APP_SET_ID -> INTERNAL_STAGE_COMMENT_GMS_APP_SET_ID
            else -> ""
        }

    /**
     * GMS 로그용 간편 메서드
     */
    fun enqueueGmsInternalLog(
        stageCode: Int,
        requestCount: Int = 1,
        errorMessage: String? = null,
    ) {
        // The debug line is printed even when internal stage logging is off, because the switch is
        // checked later in enqueueInternalStage.
        NXDLogger.d(
            "enqueueGmsInternalLog(), stageCode=$stageCode, requestCount=$requestCount, " +
                "errorMessage=$errorMessage",
        )

        val info: MutableMap<String, Any> = mutableMapOf()
        // requestCount defaults to 1. errorCode is never set on this path, so createLogBody leaves
        // that field untouched.
        info["requestCount"] = requestCount

        // The error key is added only for a non-null message. Without it, createLogBody leaves the
        // error field untouched.
        errorMessage?.let { info["error"] = it }
        enqueueInternalStage(stageCode, info)
    }
}
