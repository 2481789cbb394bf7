package com.ai.material.pro.post.bean

/** An upload of a pro-editor material that is still in progress, keyed by its material id. */
class ProMaterialUploadPendingData
