/*
 * Checks the repository's fetch policies and the view model's calls through small subclasses.
 * MemoryCacheFactory backs cache keys with a HashMap, TestRepository exposes fetch and
 * TestViewModel exposes onCleared. The first test runs three policies in a row against the same
 * key, so the value stored by the first run is what ONLY_CACHE reads. The second test pumps the
 * main looper until three callbacks have arrived or a deadline passes.
 */
package com.dralavo.arch

import android.os.Looper
import cache.CacheFactory
import cache.CacheKey
import com.dralavo.arch.repository.BaseRepository
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import response.NotificationResponse

/**
 * Every key this factory makes shares one in-memory map, so a value is read back by its key string
 * without any disk.
 */
class MemoryCacheFactory : CacheFactory() {
    val store = HashMap<String, Any?>()
    /**
     * expires is handed to CacheKey; the map itself keeps no expiry.
     */
    override fun <T> createCache(clazz: Class<T>, key: String, expires: Int): CacheKey<T> =
        object : CacheKey<T>(key, expires) {
            // cast returns null for a missing entry and throws ClassCastException if the stored
            // value has another type.
            override fun read(): T? = clazz.cast(store[key])
            override fun write(t: T) {
                store[key] = t
            }
        }
}

class TestRepository : BaseRepository() {
    /**
     * Public wrapper so the test can reach BaseRepository's fetch.
     */
    fun load(policy: FetchPolicy, key: CacheKey<String>?, net: Single<String>): Observable<NotificationResponse<String>> =
        fetch(policy, key, net)
}

class TestViewModel : BaseViewModel() {
    /**
     * Exposes onCleared so the test can end the view model's calls once it is done.
     */
    fun clear() = onCleared()
}

@RunWith(RobolectricTestRunner::class)
class ArchTest {

    @Test
    fun cacheThenNetEmitsTheCachedEntryThenTheNetworkResultAndStoresIt() {
        val factory = MemoryCacheFactory()
        val key = factory.createCacheKey(String::class.java, "k")
        key.put("old")
        val repo = TestRepository()

        // toList gathers every emission until completion, and blockingGet waits for that to
        // happen.
        val results = repo.load(FetchPolicy.CACHE_NET, key, Single.just("new")).toList().blockingGet()
        assertEquals(listOf(DataFrom.Cache, DataFrom.NET), results.map { it.from })
        assertEquals(listOf("old", "new"), results.map { it.data })
        // CACHE_NET writes the network result back into the key, replacing "old".
        assertEquals("new", key.get())

        // ONLY_CACHE yields only the stored "new"; the "unused" Single's value does not appear
        // among the results.
        val cacheOnly = repo.load(FetchPolicy.ONLY_CACHE, key, Single.just("unused")).toList().blockingGet()
        assertEquals(listOf("new"), cacheOnly.map { it.data })

        // With ONLY_NET and no key, the network error arrives as a single response carrying it,
        // not as an onError, which would make blockingGet throw.
        val failed = repo.load(FetchPolicy.ONLY_NET, null, Single.error(IllegalStateException("down")))
            .toList().blockingGet().single()
        assertEquals(DataFrom.NET, failed.dataFrom)
        assertNull(failed.data)
        assertTrue(failed.error is IllegalStateException)
    }

    @Test
    fun newCallDeliversEveryItemAndTheErrorOnTheMainThread() {
        val vm = TestViewModel()
        val results = ArrayList<ApiResponse<String>>()
        vm.newCall(Observable.just("a", "b")) { results.add(it) }
        vm.newCall(Single.error<String>(RuntimeException("x"))) { results.add(it) }
        // A null source gets no call at all; newCall returns null.
        assertNull(vm.newCall(null as Observable<String>?) { results.add(it) })

        // Deliveries run on the main looper, which advances only when it is idled. The loop idles
        // it and sleeps 10 ms between checks until three results have arrived or 5 s have passed.
        val deadline = System.currentTimeMillis() + 5000
        while (results.size < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("a", "b"), results.filter { it.error == null }.map { it.data })
        assertEquals("x", results.single { it.error != null }.error?.message)
        vm.clear()
    }
}
