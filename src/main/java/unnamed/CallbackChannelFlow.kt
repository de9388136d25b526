/*
 * Runs a producer block against a channel-backed handle and requires that the block leaves the
 * handle's output closed when it returns; create builds the same flow with new context, capacity
 * and overflow settings but the original block.
 */
package unnamed

class CallbackChannelFlow(
    val producer: suspend (ProducerHandle) -> Unit,
    context: FlowContext,
    capacity : Int,
    onBufferOverflow : BufferOverflowMode
) : ChannelFlowBase(context, capacity, onBufferOverflow) {
    val producerRef: suspend (ProducerHandle) -> Unit = producer;

    override suspend fun collectTo(flow: ProducerHandle) {
        producer.invoke(flow)
        // A closed output means the block waited for closing itself; returning with output still
        // open throws the error below.
        if (flow.output.isClosed()) return

        throw IllegalStateException(
            "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                    "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                    "See callbackFlow API documentation for the details."
        )
    }

    override fun create(
        context: FlowContext,
        capacity: Int,
        onBufferOverflow: BufferOverflowMode,
    ): ChannelFlowBase {
        return CallbackChannelFlow(producerRef, context, capacity, onBufferOverflow);
    }

    override fun toString(): String = "block[$producer] -> ${super.toString()}"

}
