package vip

/**
 * The rank of a user profile (UserProfile.iRank); any rank above 0 is a member.
 */
enum class VipRank(private val rank: Int) {
    VIP(1);

    fun value(): Int = rank
}
