/*
 * Bundles three nullable MaterialRewardItem records into one response object.
 */
package com.ai.fly.material.home.bean

import androidx.annotation.Keep

@Keep
data class OkSpinRewardRsp(var materialReward: MaterialRewardItem?,
                     var watermarkReward: MaterialRewardItem?,
                           var subcripReward: MaterialRewardItem?)
