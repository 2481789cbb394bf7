/*
 * A data-binding adapter for filter thumbnails. It picks a placeholder, with fixed drawables for
 * two effect ids. When there is no URL, it shows that placeholder if one exists. Otherwise it asks
 * the image service found through Axis to load the URL.
 */
package ui.filter

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import app.log2.LogFacade
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.R
import tv.athena.core.axis.Axis

object FilterImageViewAdapter {

    @JvmStatic
    @BindingAdapter(value = ["FilterGlideImageUrl", "FilterGlideImagePlaceHolder", "from", "effectId"],requireAll = false)
    fun loadFilterImage(imageView: ImageView, url: String?,placeHolder: Int?, from:Int?, effectId : Int?) {
        // Zero stands for no placeholder, and a null or 0 placeHolder leaves it at zero.
        var aPlaceHolder = 0
        if (placeHolder != null && placeHolder != 0) {
            aPlaceHolder = placeHolder
        }
        // The effect id overrides any bound placeholder: 3001 gives the original icon and 3002 the
        // bright icon. Any other id keeps the earlier value.
        when (effectId) {
            3001 -> {
                aPlaceHolder = R.drawable.icon_filter_original
            }
            3002 -> {
                aPlaceHolder = R.drawable.icon_filter_bright
            }
        }
        if (url.isNullOrEmpty()) {
            LogFacade.debugDefault("FilterImageViewBindingAdapter","loadGlideImageWithUrl imageUrl is null or empty");
            if (aPlaceHolder == 0){
                LogFacade.debugDefault("FilterImageViewBindingAdapter","loadGlideImageWithUrl placeholder is null or 0");
            }else {
                imageView.setImageResource(aPlaceHolder)
            }
            return
        }
        // If Axis returns no image service, nothing is loaded. An unbound from is passed as 2.
        Axis.getService(IImageService::class.java)?.loadUrl(
            url,
            imageView,
            aPlaceHolder,
            false,
            from ?: 2
        )
    }
}
