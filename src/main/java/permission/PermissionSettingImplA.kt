/*
 * Declares a class implementing b_2 that adds no members of its own.
 */
package permission

import tv.athena.util.permissions.setting.b_2

class PermissionSettingImplA : b_2 {

}
