package app.kds.kitchen

/** Order channels (order source names) that a station takes. */
object ChannelCodes {
    /** An empty set places no restriction; otherwise the order source must be one of the codes. */
    @JvmStatic
    fun matchesChannel(orderSource: String?, codes: Set<String>): Boolean =
        codes.isEmpty() || (orderSource != null && codes.contains(orderSource.trim()))

    @JvmStatic
    fun matches(orderSource: String?, codes: Set<String>): Boolean = matchesChannel(orderSource, codes)

    /** A station's channel code is a comma list of channel names. */
    @JvmStatic
    fun parseChannelNames(channelCode: String?): Set<String> =
        channelCode.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.toCollection(LinkedHashSet())
}
