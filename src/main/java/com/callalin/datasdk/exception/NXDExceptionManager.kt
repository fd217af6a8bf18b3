/*
 * Records crashes and failed REST responses as JSON entries appended to one file, then later reads
 * the entries back, posts them as exception logs and deletes what was sent. Uncaught-exception
 * handlers and createErrorMessage feed writeException; postExceptionLogs goes through
 * createExceptionLogs and readException, posts each log, and trims the file through
 * deleteExceptionMessage. Every read, write, delete and clear of the file runs inside
 * synchronized(LOCK), so an append from a crashing thread cannot interleave with a read or a trim.
 * isUncaughtExceptionOn must already be true when registerUncaughtExceptionHandler is called.
 */
package com.callalin.datasdk.exception

import android.os.Looper
import android.util.Log
import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.core.NPALogInfo
import com.callalin.datasdk.core.NPALogSendWorker
import com.callalin.datasdk.core.NPATimeManager
import com.callalin.datasdk.feature.offline.NPAOfflineInfo
import com.callalin.datasdk.log.NXDExceptionLog
import kr.co.callalin.npaccount.stats.analytics.network.NPANetwork
import kr.co.callalin.npaccount.stats.analytics.network.NPAResponse
import com.callalin.datasdk.util.NPAConvertUtil
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil
import com.callalin.datasdk.util.NPAFileManager
import kr.co.callalin.npaccount.stats.analytics.util.NPAStringUtil
import com.callalin.datasdk.util.NXDLogger

/**
 * Exception 관리자
 *
 */
object NXDExceptionManager {

    /**
     * 외부 커스텀 에러 설정 메타정보 키
     *
     */
    const val META_KEY_UNCAUGHT_EXCEPTION_ON: String = "com.callalin.platform.AnalyticsUncaughtExceptionOn"

    /**
     * Read only when a handler is registered; changing it later does not remove handlers already
     * installed.
     */
    var isUncaughtExceptionOn = false

    const val EXCEPTION_TIMESYNC_KEY = "exceptiontimesync"

    const val EXCEPTION_OCCURREDTIME_KEY = "occurredtime"

    const val EXCEPTION_SDKPLAYTIME_KEY = "sdkplaytime"
    const val EXCEPTION_STACKTRACE_KEY = "stacktrace"

    const val EXCEPTION_MESSAGE_KEY = "exceptionmessage"
    const val EXCEPTION_ARRAY_KEY = "crashdumps"

    /**
     * Caps createErrorMessage at 10 recorded failures; nothing in this object resets
     * currentExceptionCount, so once it reaches the cap, later failures are dropped for the rest
     * of the process.
     */
    const val EXCEPTION_LIMIT_COUNT = 10
    private var currentExceptionCount = 0

    /**
     * Read, delete and clear build the path as package + "/" + file name; writeException passes
     * the two parts separately.
     */
    const val EXCEPTION_FILE_PACKAGE_NAME = "/analytics_subdata/exception"
    const val EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt"

    /**
     * Shared monitor for every access to the exception file.
     */
    private val LOCK = Any()

    // uncaughtException 을 핸들링 한 경우 설정되는 플래그
    var isOccurrenceUncaughtException = false
        /**
         * Set to true only inside an installed handler, before the crash is written.
         */
        private set

    /**
     * 데이터 베이스 예외 생성
     * @param e 기본 예외
     * @return Nxd db 예외
     */
    fun createDatabaseException(e: Exception): NXDDatabaseException {
        // Copies the message and the original stack trace so the new exception reports the
        // original throw site; the original exception is not attached as a cause.
        val onlyNexonException = NXDDatabaseException(e.message)
        onlyNexonException.setStackTrace(e.stackTrace)
        return onlyNexonException
    }

    /**
     * 예외 로그 생성
     * @return 예외 로그 리스트
     */
    fun createExceptionLogs(): List<NXDExceptionLog>? {
        // readException returns null both when the file can't be read and when it holds no
        // entries.
        val exceptionArr = readException() ?: run {
            NXDLogger.i("Exception Log is empty!")
            return null
        }

        val exceptionLogs = mutableListOf<NXDExceptionLog>()

        for (exceptionMsg in exceptionArr) {
            try {
                // Each entry is parsed on its own; an entry that throws or fails createLogBody is
                // skipped, so one bad entry doesn't drop the others.
                val exceptionInfo = NPAConvertUtil.fromListJson(exceptionMsg)
                val exceptionLog = NXDExceptionLog()
                exceptionLog.exceptionInfo = exceptionInfo

                if(exceptionLog.createLogBody())
                    exceptionLogs.add(exceptionLog)
            } catch (e: Exception) {
                NXDLogger.e("createExceptionLog(), $e, exception:$exceptionMsg")
            }
        }

        // An empty result becomes null, so callers only need a null check.
        return exceptionLogs.takeIf { it.isNotEmpty() }
    }

    /**
     * 예외 발생 로그 기록
     */
    fun writeUncaughtException(throwable: Throwable) {
        // Stores the full stack trace plus throwable.toString(), which carries the class name and
        // message.
        val exceptionMsg = Log.getStackTraceString(throwable)
        val exceptionData = mapOf(EXCEPTION_STACKTRACE_KEY to exceptionMsg, EXCEPTION_MESSAGE_KEY to throwable.toString())
        writeException(exceptionData)
    }

    /**
     * 예외 발생 로그 기록
     */
    fun writeRequestFailErrorException(errorMessage: String) {
        // Request failures store only the message, with no stacktrace key.
        val exceptionData = mapOf(EXCEPTION_MESSAGE_KEY to errorMessage)
        writeException(exceptionData)
    }

    /**
     * 예외 발생 로그 기록
     * @param exceptionData 예외 데이터
     */
    private fun writeException(exceptionData: Map<String, Any>) {
        // 파일 저장 HELPER
        val instance = NPAFileManager.getInstance()

        synchronized(LOCK) {
            // Works on a copy, so the caller's map is left unchanged while the timesync,
            // occurred-time and uptime fields are added.
            val logExceptionData = exceptionData.toMutableMap()
            logExceptionData[EXCEPTION_TIMESYNC_KEY] = NPATimeManager.getInstance().isTimeSync
            logExceptionData[EXCEPTION_OCCURREDTIME_KEY] = getOccurredTime()
            logExceptionData[EXCEPTION_SDKPLAYTIME_KEY] = getSdkUpTime()

            val json = NPAConvertUtil.convertMapToString(logExceptionData)
            NXDLogger.d("Exception Msg : $json")

            val context = NPAContextManager.getInstance().context
            // One JSON entry is appended per call; readException splits the file back into
            // entries.
            instance.writeAppendableFile(context, json, EXCEPTION_FILE_PACKAGE_NAME, EXCEPTION_FILE_NAME)
            NXDLogger.i("Writing Exception, Completed!")
        }
    }

    /**
     * exception 을 읽음
     *
     * @return exception list, 파일 크기 제한 524288 바이트
     */
    fun readException(): List<String>? {
        val instance = NPAFileManager.getInstance()

        synchronized(LOCK) {
            val context = NPAContextManager.getInstance().context

            var dataArray: List<String>?
            if (instance.readFileBySplitting(
                    context,
                    524288L,
                    "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
                ).also { dataArray = it }?.isNotEmpty() == true
            ) {
                NXDLogger.d("Success Exception File Read !")
            } else {
                // A null or empty read both end as null.
                dataArray = null
            }

            return dataArray
        }
    }

    /**
     * Rest 통신 실패 로그 생성
     * 로그값은 같이 append 해서 기록
     * @param error 에러 메시지
     * @param response Rest 통신 응답 데이터
     */
    @Suppress("DANGEROUS_CHARACTERS")
    fun createErrorMessage(error: String, response: NPAResponse) {
        // In offline mode nothing is recorded and the counter is not advanced.
        if (NPAOfflineInfo.getInstance().isOfflineModeOn) {
            NXDLogger.i("createErrorMessage(), Offline mode is turned on")
            return
        }

        if (currentExceptionCount >= EXCEPTION_LIMIT_COUNT) {
            NXDLogger.i("createErrorMessage(), The count exceeded the limit")
            return
        }

        val errorCode = response.statusCode
        val errorBody = response.body

        val stringBuilder = StringBuilder()
        // Example: error "Request failed", status 500, body "x" gives "Request failed. ErrorCode:
        // 500, ErrorBody:x"; the body part is added only when it is non-empty. The US locale keeps
        // the number format independent of the device locale.
        stringBuilder.append(NPAStringUtil.formatWithUSLocale("%s. ErrorCode: %d", error, errorCode))

        if (!NPAEmptyUtil.isNullOrEmpty(errorBody)) {
            stringBuilder.append(NPAStringUtil.formatWithUSLocale(", ErrorBody:%s", errorBody))
        }

        val message = stringBuilder.toString()

        // Incremented only after both early returns, so skipped calls do not count toward the
        // limit.
        currentExceptionCount++

        writeRequestFailErrorException(message)

        NXDLogger.d("createErrorMessage(), $message")
    }

    /**
     * 예외 메시지 삭제
     * @param exceptionCount 삭제할 예외 갯수
     * @return 삭제된 개수
     */
    fun deleteExceptionMessage(exceptionCount: Int): Int {
        val instance = NPAFileManager.getInstance()

        synchronized(LOCK) {
            val context = NPAContextManager.getInstance().context

            //exceptionCount 만큼 내용 삭제
            val deletedCount = instance.deleteFileContent(
                context,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME",
                exceptionCount
            )
            NXDLogger.d("File Content Delete Count : $deletedCount")

            //파일 사이즈가 0 Byte 일경우 파일 삭제 처리
            instance.deleteFileForZeroLength(context, "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME")

            // Returns the count reported by the file manager, which can differ from the count
            // requested; a file left at zero bytes was removed just above, so the next
            // readException finds nothing.
            return deletedCount
        }
    }

    /**
     * 예외 로그 삭제
     * @return 성공 여부
     */
    fun clearException(): Boolean {
        // Removes the whole file, including entries that have not been sent.
        synchronized(LOCK) {
            val instance = NPAFileManager.getInstance()
            val deleteResult = instance.deleteFile(
                NPAContextManager.getInstance().context,
                "$EXCEPTION_FILE_PACKAGE_NAME/$EXCEPTION_FILE_NAME"
            )
            NXDLogger.d("File Delete Success : $deleteResult")
            return deleteResult
        }
    }

    /**
     * 사용자가 설정한 config 기준으로 Uncaught Exception Handler 등록
     *
     */
    fun registerUncaughtExceptionHandler(thread: Thread) {
        // 메인 스레드에는 등록하지 않음
        if (thread == Looper.getMainLooper().thread) {
            NXDLogger.i("Fail Register Uncaught Exception Handler, thread name: " + thread.name)
            return
        }

        // Checked after the main-thread test, so the main thread never gets a handler even when
        // this flag is on.
        if (!isUncaughtExceptionOn) {
            NXDLogger.i("Uncaught Exception Log is OFF, in registerUncaughtExceptionHandler")
            return
        }

        // 기존 등록된 uncaughtException Handler 체크 (ex. Analytics, Crashlytics..)
        // 핸들러가 null 인경우는 기존에 아무 핸들러도 걸리지 않은 상태라는 의미
        val defaultExceptionHandler = thread.uncaughtExceptionHandler
        // Keeps any handler that was already installed and calls it after writing, so existing
        // crash reporters still run; with no earlier handler, the exception is only recorded. The
        // write runs on the crashing thread before control passes on.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
            isOccurrenceUncaughtException = true
            writeUncaughtException(e)
            defaultExceptionHandler?.uncaughtException(thread, e)
        }

        NXDLogger.i("Set Register Uncaught Exception Handler, thread name: " + thread.name)
    }

    private fun getOccurredTime(): String {
        return NPAConvertUtil.convertToTimeString(NPATimeManager.getInstance().fixedCurrentTime)
    }

    private fun getSdkUpTime(): String {
        val upTimeStamp = NPATimeManager.getInstance().currentUpTimestamp

        // Uptime is formatted as seconds with three decimals, e.g. 12345 ms becomes "12.345".
        return NPAStringUtil.formatWithUSLocale("%.3f", upTimeStamp / 1000.0)
    }

    /**
     * 예외 로그 전송
     */
    fun postExceptionLogs() {
        val exceptionLogs = createExceptionLogs()

        if(exceptionLogs == null) {
            NXDLogger.i("The exception log does not exist.")
            return
        }

        for (exceptionLog in exceptionLogs) {
            // If createLog fails for one log, the remaining logs are not sent in this call.
            if(!exceptionLog.createLog())
                return

            val timeManager = NPATimeManager.getInstance()

            // Adds the time manager's timeDiff to the stored creation time before it is formatted
            // as createdate.
            val logCreateTime = exceptionLog.createLogTime + timeManager.timeDiff

            val logInterface = exceptionLog.log
            logInterface["countryname"] = NPALogInfo.getInstance().countryName
            logInterface["timesync"] = timeManager.isTimeSync
            logInterface["createdate"] = NPAConvertUtil.convertToTimeString(logCreateTime)

            val json = NPAConvertUtil.convertMapToString(exceptionLog.log)
            val result = NPANetwork.getInstance().postNxLog(json, NPALogSendWorker.getDomain())

            if (result) {
                // Only after a successful post are entries deleted, as many as the log's
                // crashdumps list holds; if the list is missing, nothing is deleted. Entries from
                // failed posts stay in the file for a later call.
                val crashDumps = exceptionLog.logBody[EXCEPTION_ARRAY_KEY] as? List<*>
                crashDumps?.let {
                    deleteExceptionMessage(it.size)
                }
            }
        }
    }
}
