package flow

internal class InvokeAction(private val provider: StateHandlerProvider) : suspend (OffsetEvent) -> Unit {
  /**
   * Runs the provider's action for the received event.
   */
  override suspend fun invoke(value: OffsetEvent) {
    provider.action.invoke()
  }
}
