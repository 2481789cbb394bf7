/*
 * Loads Lottie animations from assets or raw resources on an IO thread and applies the parsed
 * composition on the main thread, so a failing load is logged rather than thrown to the caller.
 * Both setAnimation overloads build an Observable that opens and parses the stream, then hand it
 * to loadComposition. loadComposition disposes any earlier load before subscribing, so only the
 * latest request can set the composition. ResultUnwrapper turns a Lottie error result into an
 * exception. The chain then retries once and, if it still fails, logs through ErrorLogger.
 */
package com.obdelia.luluchatchannel.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.io.InputStream
import java.util.zip.ZipInputStream

class SafetyLottieView : LottieAnimationView {

    companion object {
        const val TAG = "SafetyLottieView"
        /**
         * Close failures are logged and dropped, so the parsed result is still returned.
         */
        private fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ex: Exception) {
                Log.e("FileUtil", "Empty Catch on safeClose", ex)
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Subscription of the most recent load; each new load replaces it.
     */
    private var disposable: Disposable? = null

    private fun loadComposition(observable: Observable<LottieResult<LottieComposition>>) {
        // Disposing first stops an older, slower load from overwriting a newer animation.
        disposable?.dispose()
        // retry(1) resubscribes once to the whole upstream, so after a failure the stream is
        // opened and parsed again on the IO scheduler before the error reaches ErrorLogger.
        disposable = observable
            .subscribeOn(Schedulers.io())
            .map(ResultUnwrapper)
            .observeOn(AndroidSchedulers.mainThread())
            .retry(1)
            .subscribe(object: Consumer<LottieComposition>{
                override fun accept(composition: LottieComposition) {
                    // Runs on the main thread because of observeOn, since setting the composition
                    // updates the view.
                    this@SafetyLottieView.composition = composition
                    Log.i(TAG, "Load Animation Success!")
                }

            }, ErrorLogger, EmptyAction, DisposableLogger)
    }

    override fun setAnimation(assetName: String) {
        val observable = Observable.just(assetName)
            .map(object: Function<String, LottieResult<LottieComposition>>{
                override fun apply(t: String): LottieResult<LottieComposition> {
                    Log.i(TAG, "Load Animation Begin! $assetName")
                    val context = this@SafetyLottieView.context
                    var inputStream: InputStream = context.assets.open(assetName)
                    // Zip detection goes by extension only, ignoring case: anim.ZIP is read as an
                    // archive, and any other name is parsed as JSON.
                    if (assetName.endsWith(".zip", true)) {
                        inputStream = ZipInputStream(inputStream)
                    }
                    val result = if (inputStream is ZipInputStream)
                        // The key_asset_ prefix keeps cache keys for asset names apart from the
                        // key_raw_ keys used for raw resources.
                        LottieCompositionFactory.fromZipStreamSync(inputStream, "key_asset_$assetName")
                    else LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_asset_$assetName")
                    // Closing a ZipInputStream also closes the asset stream it wraps.
                    closeQuietly(inputStream)
                    return result
                }

            })
        loadComposition(observable)
    }

    override fun setAnimation(@RawRes rawRes: Int) {
        val observable = Observable.just(rawRes)
            .map(object: Function<Int, LottieResult<LottieComposition>>{
                override fun apply(t: Int): LottieResult<LottieComposition> {
                    val context = this@SafetyLottieView.context
                    // Raw resources are always parsed as JSON, with no zip check.
                    val inputStream: InputStream = context.resources.openRawResource(rawRes)
                    val result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_raw_$rawRes")
                    closeQuietly(inputStream)
                    return result
                }

            })
        loadComposition(observable)
    }

    private object ResultUnwrapper: Function<LottieResult<LottieComposition>, LottieComposition> {
        /**
         * Rethrowing the error moves it onto the Rx error path, where it triggers the retry; a
         * result with no exception is expected to carry a value.
         */
        override fun apply(result: LottieResult<LottieComposition>): LottieComposition {
            val error = result.exception
            if (error != null) {
                throw error
            }
            return result.value!!
        }

    }

    /**
     * Completion needs no work because the single emission has already set the composition.
     */
    private object EmptyAction: Action {
        override fun run() {}
    }

    private object ErrorLogger: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e(TAG, "Load Animation Failed!", e)
        }
    }

    /**
     * Logs the subscription handed to onSubscribe at the start of each load.
     */
    private object DisposableLogger: Consumer<Disposable> {
        override fun accept(d: Disposable?) {
            Log.i(TAG, "Load Animation Disposable! $d")
        }
    }

}
