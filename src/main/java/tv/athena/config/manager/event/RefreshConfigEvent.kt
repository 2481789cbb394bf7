package tv.athena.config.manager.event

import tv.athena.core.sly.SlyMessage

/**
 * Posted through Sly when the periodic refresh alarm fires, to reload the server config.
 */
class RefreshConfigEvent : SlyMessage
