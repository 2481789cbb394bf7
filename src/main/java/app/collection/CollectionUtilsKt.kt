/*
 * Merges collections into insertion-ordered sets and keeps only non-null, non-empty member scopes,
 * where the empty scope is matched by identity.
 */
package app.collection

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

/**
 * 用collection中的元素扩展base：base为LinkedHashSet时直接添加并返回base，否则返回包含两者元素的新LinkedHashSet。同名函数还有[kotlin.collections.union].
 */
fun <T> union(base: Collection<T>?, collection: Collection<T>): Collection<T>? {
    // An empty collection returns base unchanged, even if it is null, and a null base returns
    // collection itself without copying it.
    if (collection.isEmpty()) return base
    if (base == null) return collection
    // A LinkedHashSet base is changed in place, so the caller's own set gains the new elements.
    if (base is LinkedHashSet<T>) {
        base.addAll(collection)
        return base
    }
    val set = LinkedHashSet<T>(base)
    set.addAll(collection)
    return set
}

/**
 * 返回scopes中的非null成员，并去除[MemberScope.Empty]
 */
fun nonNullScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
    val list = SmartList<MemberScope>()
    scopes.forEach {
        if (it != null && it !== MemberScope.Empty) list.add(it)
    }
    return list
}
