package event

/**
 * Posted on EventBus when a locked material has been unlocked.
 */
class MaterialUnlockEvent(@JvmField val materialId: String)
