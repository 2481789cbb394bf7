package com.bi.basesdk.image

import com.bumptech.glide.RequestManager

/**
 * What [GlideImageService.with] hands out: Glide's request manager for a context, so callers outside
 * the image module follow that context's lifecycle without naming Glide in the service interface.
 */
class RequestManagerWrapper(val requestManager: RequestManager)
