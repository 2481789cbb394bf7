/*
 * Keeps one JS API module per module name in a concurrent map. Registering under a name that is
 * already taken releases the previous module and then stores the new one.
 */
package webview.jsapi

import com.obdelia.webview.api.IJsApiModule
import java.util.concurrent.ConcurrentHashMap

object JsApiModuleRegistry {
    var modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()

    fun register(iApiModule: IJsApiModule) {
        modules.remove(iApiModule.moduleName())?.release()
        modules[iApiModule.moduleName()] = iApiModule
    }
}
