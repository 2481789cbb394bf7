// Stand-in for the Hiido SDK's deferred deep link result (Google Play's deferred deep link).
package app.deeplink

class HiidoDeepLinkResult {
    /** The custom parameters of a deferred deep link, in order (e.g. "doMake", category, bi_id). */
    class ResultData2(val list: List<String>?) {
        override fun toString(): String = "ResultData2(list=$list)"
    }
}
