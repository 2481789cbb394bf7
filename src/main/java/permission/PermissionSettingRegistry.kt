/*
 * Declares a singleton object with no members, holding no state.
 */
package permission

object PermissionSettingRegistry {
}
