package com.ai.fly.biz.material

/**
 * Marks the fragments of the template edit flow (its result pages).
 */
interface MaterialEditListener
