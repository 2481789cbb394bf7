/*
 * A ServiceProvider that forwards to a replaceable delegate and returns null while no delegate is
 * set.
 */
package service.locator

object DelegatingServiceProvider : ServiceProvider {
    var delegate: ServiceProvider? = null

    override fun getService(): Service? {
        return delegate?.getService()
    }
}
