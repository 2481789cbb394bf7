// Stand-in for the Venus segmentation/face engine manager of the Venus native SDK (not rebuilt):
// no engine is ever created here, so there is nothing to release.
package com.dralavo.venus

object VenusManager {

    @JvmStatic
    fun release() {
    }
}
