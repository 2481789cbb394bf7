package com.dralavo.venus.bean

/**
 * The PHP answer of the model list: [code] (negative on failure), [msg], and the models of each
 * type in [data].
 */
class VenusListBean(val code: Int, val msg: String?, val data: VenusModelGroup?)
