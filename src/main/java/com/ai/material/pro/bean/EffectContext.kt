package com.ai.material.pro.bean

/** An effect added to the pro editor's session: what was asked ([config]) and what it became ([wrapper]). */
class EffectContext(val config: EffectConfig, val wrapper: EffectWrapper)
