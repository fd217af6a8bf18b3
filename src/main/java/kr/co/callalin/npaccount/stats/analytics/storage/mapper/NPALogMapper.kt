package kr.co.callalin.npaccount.stats.analytics.storage.mapper

import com.callalin.nexonanalyticssdk.NxLogSummaryInfos
import kr.co.callalin.npaccount.stats.analytics.storage.NPASummaryModel

object NPALogMapper {
    private val messageKeys = mapOf(
        NxLogSummaryInfos.VALUE_SUMMARY_REQUESTED to NxLogSummaryInfos.KEY_REQUESTED_MESSAGES,
        NxLogSummaryInfos.VALUE_SUMMARY_SENT to NxLogSummaryInfos.KEY_SENT_MESSAGES,
        NxLogSummaryInfos.VALUE_SUMMARY_FAILED to NxLogSummaryInfos.KEY_FAILED_MESSAGES,
        NxLogSummaryInfos.VALUE_SUMMARY_DELETED to NxLogSummaryInfos.KEY_DELETED_MESSAGES
    )

    /**
     * The summary body: under "count" one entry per log type with its requested, sent, failed and
     * deleted counts, under "total" the same counts over all types. Ignored rows are not counted.
     * Empty when there are no counted rows.
     */
    fun convertToSummaryInfo(summaryModelList: List<NPASummaryModel>): Map<String, Any> {
        val byType = linkedMapOf<String, MutableMap<String, Any>>()
        val total = messageKeys.values.associateWithTo(linkedMapOf<String, Any>()) { 0L }
        for (model in summaryModelList) {
            val key = messageKeys[model.summaryType] ?: continue
            val counts = byType.getOrPut(model.logType) {
                linkedMapOf<String, Any>(NxLogSummaryInfos.KEY_TYPENAME to model.logType).also { row ->
                    messageKeys.values.forEach { row[it] = 0L }
                }
            }
            counts[key] = counts[key] as Long + 1
            total[key] = total[key] as Long + 1
        }
        if (byType.isEmpty()) return HashMap()
        return hashMapOf(NxLogSummaryInfos.KEY_COUNT to ArrayList(byType.values), NxLogSummaryInfos.KEY_TOTAL to total)
    }
}
