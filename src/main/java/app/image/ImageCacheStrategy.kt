/*
 * Pairs an on/off flag, off by default, with a Glide disk cache strategy that defaults to DATA.
 */
package app.image

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Glide图片加载缓存策略
 */
class ImageCacheStrategy
@JvmOverloads constructor
(
    //是否启用
    val enabled: Boolean = false,
    val diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.DATA
)
