// Stand-in for the picker module's DurationSelectableFilter (see ResourceSelector): which videos the
// module's screen lets the user pick, by length.
package com.yy.bimodule.resourceselector.resource.filter

/** mode as the module takes it and the length it is held to, in ms. */
class DurationSelectableFilter(val mode: Int, val durationMs: Long)
