/*
 * Empty singleton object with no state and no members.
 */
package bootstrap

object BootstrapInit {

}
