package festival

object TimeCountdown {

    const val dayMillis: Long = 24 * 60 * 60 * 1000
    const val hourMillis: Long = 60 * 60 * 1000
    const val minuteMillis: Long = 60 * 1000

    /**
     * 计算距 dataTime 的剩余时间
     * @param dataTime 目标时间点
     * @return String 格式为 "x Days xh xm" 的剩余时间
     */
    @JvmStatic
    fun formatRemaining(dataTime: Long): String {
        // A past dataTime makes this negative, so every field comes out zero or negative. For
        // example, 90061000 ms left gives "1 Days 1h 1m".
        val remaining = dataTime - System.currentTimeMillis()
        //天
        val day = remaining / dayMillis
        //小时
        val hour = remaining % dayMillis / hourMillis
        //分钟
        val minute = remaining % dayMillis % hourMillis / minuteMillis
        return String.format("%d Days %dh %dm", day, hour, minute)
    }
}
