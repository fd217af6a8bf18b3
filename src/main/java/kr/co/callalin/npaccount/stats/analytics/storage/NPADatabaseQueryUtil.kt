package kr.co.callalin.npaccount.stats.analytics.storage

import android.database.DatabaseUtils

object NPADatabaseQueryUtil {
    private const val BULK_SIZE = 500

    /** VALUES lists of (log_type, summary_type), at most BULK_SIZE rows each, the types quoted as SQL literals. */
    fun createBulkSummaryInsertQuery(logModelList: List<NPALogModel>, summaryType: Int): List<String> =
        logModelList.chunked(BULK_SIZE).map { chunk ->
            chunk.joinToString(", ") { "( ${DatabaseUtils.sqlEscapeString(it.logType.toString())}, $summaryType )" }
        }

    fun createBulkLogIdsQuery(logIds: List<Long>): String = logIds.joinToString(", ")
}
