/*
 * Filters an upstream flow of OffsetEvent by wrapping each downstream collector, so an event
 * reaches it only when it passes the provider's threshold, which is read again for every event.
 */
package flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThresholdFlow(private val upstream: Flow<OffsetEvent>, private val provider: StateHandlerProvider) : Flow<OffsetEvent> {
  /**
   * Forwards only events whose negated offsets exceed the provider's threshold.
   */
  override suspend fun collect(collector: FlowCollector<OffsetEvent>) =
    upstream.collect(ThresholdCollector(collector, provider))

  class ThresholdCollector(private val downstream: FlowCollector<OffsetEvent>, private val provider: StateHandlerProvider) : FlowCollector<OffsetEvent> {

    override suspend fun emit(value: OffsetEvent) {
      // Example: with threshold 10, offsetY -15 gives 15 > 10 and passes, while offsetX 20 alone
      // gives -20 and is dropped.
      if (value.offsetY * -1 > provider.settings.threshold || value.offsetX * -1 > provider.settings.threshold) {
        downstream.emit(value)
      }
    }

  }
}
