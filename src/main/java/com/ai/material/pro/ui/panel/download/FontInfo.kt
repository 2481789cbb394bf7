package com.ai.material.pro.ui.panel.download

import java.io.Serializable

/**
 * A font found by name on the server, with the url to download it from (null when unknown).
 */
data class FontInfo(val fontName: String?, val fontUrl: String?) : Serializable
