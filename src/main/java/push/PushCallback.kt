package push

/**
 * Handed to [com.melvirex.vfly.PushService.initPush]: the push SDK's hook for the host app
 * (none of its events is read by the app yet).
 */
interface PushCallback
