package com.dralavo.venus

import com.dralavo.venus.bean.VenusModelBean

/** Orders the models of one type newest version first, so the first one is the one to load. */
class VenusModelComparator : Comparator<VenusModelBean> {
    override fun compare(a: VenusModelBean, b: VenusModelBean): Int =
        VenusVersion(b.version).compareTo(VenusVersion(a.version))
}
