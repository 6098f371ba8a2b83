package flow

/** What the threshold flow and its action ask of their provider: the action to run and the settings with the threshold. */
interface StateHandlerProvider {
  val action: () -> Unit
  val settings: Settings

  interface Settings {
    val threshold: Float
  }
}
