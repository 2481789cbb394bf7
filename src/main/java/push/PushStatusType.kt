package push

/** A push delivery state, as the integer code the report server takes (see ReportService.reportPushStatus). */
interface PushStatusType {
    fun value(): Int
}
