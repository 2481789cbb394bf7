/*
 * Loads Lottie animations off the main thread and applies them on it, in place of the synchronous
 * asset and raw-resource setters of LottieAnimationView. Each setAnimation overload wraps its
 * parsing in an Observable and hands it to submit. submit cancels any earlier load, unwraps the
 * LottieResult, retries once on failure and calls setComposition on the main thread. Failures are
 * logged rather than thrown to the caller.
 */
package com.bi.baseui.imageview

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.RawRes
import app.log2.LogFacade
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult
import com.bi.basesdk.util.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import java.util.zip.ZipInputStream

class SafetyLottieView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LottieAnimationView(context, attrs, defStyle) {

    companion object {
        const val TAG = "SafetyLottieView"
    }

    // Subscription of the newest load; submit disposes it before starting another, so a slower
    // earlier load cannot overwrite a later one.
    private var disposable: Disposable? = null

    // The asset is opened and parsed inside map, so with submit's subscribeOn the work runs on the
    // io scheduler. Zip is chosen by extension alone, case-insensitive, so "anim.ZIP" goes to
    // fromZipStreamSync. The cache key is key_asset_ plus the asset name.
    override fun setAnimation(assetName: String) {
        val observable = Observable.just(assetName).map {
            LogFacade.info(TAG, "Load Animation Begin! $it")
            var inputStream: InputStream = context.assets.open(it)
            if (it.endsWith(".zip", ignoreCase = true)) {
                inputStream = ZipInputStream(inputStream)
            }
            val result = if (inputStream is ZipInputStream) {
                LottieCompositionFactory.fromZipStreamSync(inputStream, "key_asset_$it")
            } else {
                LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_asset_$it")
            }
            // If opening the asset throws, this line is skipped and the error goes to submit's
            // retry and then to the error callback.
            FileUtils.closeQuietly(inputStream)
            result
        }
        submit(observable)
    }

    // Raw resources are always parsed as JSON, with no zip check, and cached under key_raw_ plus
    // the resource id.
    override fun setAnimation(@RawRes rawRes: Int) {
        val observable = Observable.just(rawRes).map {
            val inputStream = context.resources.openRawResource(rawRes)
            val result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_raw_$rawRes")
            FileUtils.closeQuietly(inputStream)
            result
        }
        submit(observable)
    }

    // subscribeOn applies to the given source, so its map work runs off the main thread.
    fun submit(source: Observable<LottieResult<LottieComposition>>) {
        this@SafetyLottieView.disposable?.dispose()
        // retry(1) resubscribes once after an error, re-running the whole source (the asset is
        // opened again); a second failure reaches the error callback.
        val loader = source
            .subscribeOn(Schedulers.io())
            .map {
                // A result carrying an exception is rethrown so it follows the error path;
                // otherwise the value is taken as non-null.
                if (it.exception != null) {
                    throw it.exception!!
                }
                it.value!!
            }
            .observeOn(AndroidSchedulers.mainThread())
            .retry(1)
        this@SafetyLottieView.disposable = loader.subscribe(
            {
                // Runs on the main thread because of observeOn.
                this@SafetyLottieView.setComposition(it)
                LogFacade.info(TAG, "Load Animation Success!")
            },
            {
                LogFacade.errorWithCause(TAG, "Load Animation Failed!", it)
            },
            {
                // do nothing
            },
            {
                // This fourth callback is onSubscribe: it runs when the subscription starts, not
                // when it is disposed.
                LogFacade.info(TAG, "Load Animation Disposable! $it")
            },
        )
    }
}
