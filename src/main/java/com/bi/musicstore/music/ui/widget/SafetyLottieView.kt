/*
 * A LottieAnimationView whose two setAnimation overloads parse the composition synchronously, from
 * an asset (zip or JSON, chosen by file extension) or from a raw resource. They close the stream
 * and apply the composition only when parsing produced one. Any exception is printed rather than
 * thrown, so a bad file leaves the current animation in place.
 */
package com.bi.musicstore.music.ui.widget

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.RawRes

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory

import java.util.zip.ZipInputStream

import app.log2.LogFacade

/**
 * Lottie view that loads its compositions synchronously and only logs load failures instead of crashing.
 */
class SafetyLottieView :  LottieAnimationView {

    companion object {
        const val TAG = "SafetyLottieView"
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    override fun setAnimation(assetName: String) {
        try {
            LogFacade.i(TAG, "Load Animation Begin! $assetName")
            // The .zip test ignores case. The wrapped stream type then decides which parser runs
            // below.
            val inputStream = if (assetName.endsWith(".zip", true)) {
                ZipInputStream(context.assets.open(assetName))
            } else {
                context.assets.open(assetName)
            }
            val resultValue = if (inputStream is ZipInputStream) {
                // The cache key combines a prefix with the asset name, so the same asset name
                // always maps to the same key.
                LottieCompositionFactory.fromZipStreamSync(inputStream, "key_asset_$assetName")
            } else {
                LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_asset_$assetName")
            }
            // Closing has its own try, so a failed close does not stop a parsed composition from
            // being applied.
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A failed parse gives no value, and the view keeps whatever composition it already
            // had.
            resultValue.value?.let { composition ->
                setComposition(composition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setAnimation(@RawRes rawRes: Int) {
        try {
            val inputStream = context.resources.openRawResource(rawRes)
            // Raw resources are always parsed as JSON, and the key is built from the resource id.
            val resultValue = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, "key_raw_$rawRes")
            try {
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            resultValue.value?.let { composition ->
                setComposition(composition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
