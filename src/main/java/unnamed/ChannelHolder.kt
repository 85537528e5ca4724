/*
 * Wraps each kind of clause (receive, send, element send, timeout, lock, channel timeout and
 * select) as a no-argument function that, when invoked, hands its stored block to that clause
 * together with the holder's channel. Because these are inner classes, they read channel when
 * invoked, not when created, so the channel must be in place before any wrapper runs. Only code
 * inside this class can assign it.
 */
package unnamed

import java.util.concurrent.TimeUnit

internal class ChannelHolder<R> {
    /**
     * Starts as null and can be assigned only within this class; every wrapper below fails if it
     * is invoked while this is still null.
     */
    var channel: CancellableResult<R>? = null
        private set

    private inner class ReceiveOnChannel(
        private val actor: ActorChannel,
        private val block: suspend (Any?) -> R
    ) : () -> Unit {
        override fun invoke(): Unit = actor.onReceive(channel as ChannelScope, block)
    }

    private inner class SendOnChannel(
        private val actor: SendClause,
        private val block: suspend () -> R
    ) : () -> Unit {
        override fun invoke(): Unit = actor.onSend(channel as ChannelScope, block)
    }

    private inner class SendElementOnChannel(
        private val sender: ElementSender,
        private val element: Any?,
        private val block: suspend () -> R
    ) : () -> Unit {
        override fun invoke(): Unit = sender.sendElement(channel as ChannelScope, element, block)
    }

    private inner class TimeoutChannel(
        private val time: Long, private val unit: TimeUnit,
        private val block: suspend () -> R
    ) : () -> Unit {
        override fun invoke(): Unit = channel!!.onTimeout(time, unit, block)
    }

    private inner class LockOnChannel(
        private val mutex: SyncMutex,
        private val owner: Any?, private val block: suspend () -> R
    ) : () -> Unit {
        override fun invoke(): Unit = mutex.withOwner(channel as ChannelScope, owner, block)
    }

    private inner class TimeoutOnChannel(
        private val timeout: TimeoutScope,
        private val block: suspend (Any?) -> R
    ) : () -> Unit {
        override fun invoke(): Unit = timeout.onChannel(channel as ChannelScope, block)
    }

    private inner class SelectOnChannel(
        private val select: TimeoutScope,
        private val block: suspend (Any?) -> R
    ) : () -> Unit {
        override fun invoke(): Unit = select.onSelect(channel as ChannelScope, block)
    }
}
