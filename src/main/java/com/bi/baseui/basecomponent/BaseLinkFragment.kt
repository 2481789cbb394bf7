package com.bi.baseui.basecomponent

import androidx.fragment.app.Fragment

/**
 * Base of the pages of the local media picker (photo and video lists), which the list adapters
 * are linked to for context and resources.
 */
open class BaseLinkFragment : Fragment()
