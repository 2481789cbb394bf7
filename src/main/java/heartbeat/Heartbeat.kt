package heartbeat

/** The message code of the keep-alive exchange between the transfer client and its service. */
object Heartbeat {
    private const val MESSAGE_CODE = 3001

    fun messageCode(): Int = MESSAGE_CODE
}
