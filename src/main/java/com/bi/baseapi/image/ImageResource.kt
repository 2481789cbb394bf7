package com.bi.baseapi.image

/**
 * An image resource of the SDK's resource model, given to the image service in place of a plain URL.
 * The service rewrites [url] for OSS like a URL string before loading it.
 */
class ImageResource(val url: String?)
