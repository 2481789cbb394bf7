/*
 * Holds one process-wide mutable timeout in milliseconds, 3000 unless reassigned.
 */
package config

object TimeoutConfig {
    var timeoutMs: Int = 3000
}
