package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.SettingsState
import render.RenderAnswer
import render.RenderRequest
import render.RenderResult
import render.SourceRequest

/**
 * An operation that renders on the GL thread into a texture. Its GL objects are made by its
 * SetupInit delegates (also written useEveryTime / roxLazy) on the first render and after a lost
 * context; [glSetup] runs after them.
 */
abstract class RoxGlOperation protected constructor() : RoxOperation() {

  private var incomplete = false

  /** Renders [requested] and returns the result texture (null: nothing to show). */
  protected abstract fun doOperation(requested: RenderRequest): GlTexture?

  /** Called after the setup values are made; false marks the first result as incomplete. */
  protected open fun glSetup(): Boolean = true

  final override fun setup() {
    if (!glSetup()) flagAsIncomplete()
  }

  /** The result of the current render is not final (e.g. the source is still loading): it is rendered again. */
  fun flagAsIncomplete() {
    incomplete = true
  }

  final override fun doOperation(requested: RenderRequest, resultInto: RenderResult) {
    incomplete = false
    val texture = doOperation(requested)
    resultInto.answer.setTexture(texture)
    resultInto.answer.setDone(!incomplete)
    if (incomplete) flagAsDirty()
  }

  /** A source that is not done makes this result incomplete as well. */
  override fun requestSourceAnswer(requestI: SourceRequest): RenderAnswer =
    super.requestSourceAnswer(requestI).also { if (!it.isDone()) flagAsIncomplete() }

  protected fun <T> useEveryTime(initializer: () -> T) = SetupInit(initializer)

  protected fun <T> roxLazy(initializer: () -> T) = SetupInit(initializer)

  protected fun <T> autoLazy(initializer: () -> T) = SetupInit(initializer)

  /** The state of type [T], taken from the state handler on setup. */
  protected inline fun <reified T : SettingsState> roxLazy() = roxLazy { stateHandler.getOrCreate(T::class.java) }
}
