package openad

/**
 * The name StartActivity uses for the app-open callback.
 */
typealias AppOpenAdCallback = appopen.AppOpenCallback
