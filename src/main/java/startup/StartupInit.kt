/*
 * Empty singleton object with no state and no members.
 */
package startup

object StartupInit {

}
