package tv.athena.core.sly

/**
 * Marker of the messages posted through [Sly].
 */
interface SlyMessage
