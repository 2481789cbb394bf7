package action

/** Codes the transfer service puts under "bundle_respond3" besides the task statuses. */
enum class ActionCode(private val code: Int) {
    /** The service's periodic message to its client; it carries no task. */
    BUNDLE_RESPOND(1000);

    fun code(): Int = code
}
