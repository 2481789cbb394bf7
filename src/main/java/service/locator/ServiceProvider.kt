/*
 * Returns a Service, or null; the implementation decides which.
 */
package service.locator

interface ServiceProvider {
    fun getService(): Service?
}
