/*
 * Wraps ChannelCodes.matchesChannel as a function object for code that takes a (String?,
 * Set<String>) -> Boolean. match and invoke return the same result.
 */
package cn.valririo.www.valririo_pos_android_new.main.food

import app.kds.kitchen.ChannelCodes

/** 判断渠道是否匹配给定的 channelSources */
object ChannelSourceMatcher : (String?, Set<String>) -> Boolean {
    fun match(channel: String?, channelSources: Set<String>) =
        ChannelCodes.matchesChannel(channel, channelSources)

    override operator fun invoke(channel: String?, channelSources: Set<String>) =
        match(channel, channelSources)
}
