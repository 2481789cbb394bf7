/*
 * Negative failure codes for file transfer: -1 creation failed, -2 transfer failed, -3 timed out.
 */
package errors

/** Failure codes handed to IFileTransferCallback.onFailure. */
object ErrorCode {
    private const val CREATE_FAILED = -1
    private const val TRANSFER_FAILED = -2
    private const val TIMEOUT = -3

    fun createFailed(): Int = CREATE_FAILED

    fun transferFailed(): Int = TRANSFER_FAILED

    fun timeout(): Int = TIMEOUT
}
