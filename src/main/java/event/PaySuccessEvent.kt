package event

/**
 * Posted on EventBus when a payment for the material (or a membership id) has succeeded.
 */
class PaySuccessEvent(@JvmField val materialId: String)
