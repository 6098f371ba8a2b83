/*
 * A title bar that animates from one title to the next. Construction inflates the layout, finds
 * the title container and tab bar, and reads the tab-content resource id from styled attributes.
 * When the state handler is attached, the tab bar is linked to that content view and an invisible
 * placeholder title is added. The first setTitle reuses the placeholder. Each later call inserts a
 * new text view and slides the previous one out, removing it when the animation ends or is
 * cancelled.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import lookup.ViewLookup
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.StateFrameLayout
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorCallbacks
import res.Layouts
import res.ResourceIds
import res.Styleables

open class ImgLyTitleBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : StateFrameLayout(
  context, attrs, defStyleAttr
) {
  enum class AnimationDirection {
    TOP_TO_BOTTOM, BOTTOM_TO_TOP
  }

  /**
   * The lazy delegates resolve the states from stateHandler only on first read and keep the same
   * instance afterwards.
   */
  private val uiStateLazy = lazy { stateHandler.getOrCreate(UiState::class.java) }
  private val menuStateLazy = lazy { stateHandler.getOrCreate(UiStateMenu::class.java) }
  private val uiState by uiStateLazy
  private val menuState by menuStateLazy

  private val inflater: LayoutInflater = ImgLyActivity.inflaterWithTheme(context, defStyleAttr)
  /**
   * Title views in the order they were added, so the last entry is the newest title. Outgoing
   * views leave the list when their animation finishes.
   */
  private val titleContainer = ArrayList<View>()
  private val viewContent: ViewGroup?

  private var isFakeFirstTitle = true

  private val viewTabBar: ImgLyTabBar?
  private val titleTabContent: Int

  companion object {}

  init {
    inflater.inflate(Layouts.titleBar, this)
    viewContent = findViewById(ResourceIds.titleContent)
    viewTabBar = findViewById(ResourceIds.tabBar)

    // The id stays 0 when the attribute is not set, and 0 skips the tab-bar wiring in
    // onStateHandlerAttached.
    val tb = context.theme.obtainStyledAttributes(attrs, Styleables.ImgLyTitleBar, defStyleAttr, 0)
    titleTabContent = tb.getResourceId(Styleables.ImgLyTitleBar_imgly_title_tab_content, 0)
    tb.recycle()
  }

  private fun addTitleView(isTitle: Boolean): View {
    if (viewContent == null) {
      // Without a content container, the returned view is attached nowhere and is not tracked in
      // titleContainer.
      return android.widget.TextView(context)
    }

    val view = inflater.inflate(Layouts.titleText, viewContent, false) as TextView
    // Index 0 makes the new title draw beneath the outgoing one while both animate.
    viewContent.addView(view, 0)
    titleContainer.add(view)

    return view
  }

  private fun animateTitleChange(outView: View, inView: View, animationDirection: AnimationDirection) {
    // For example, with a bar height of 100 px, TOP_TO_BOTTOM moves the old title to +50 while the
    // new one moves from -50 to 0. BOTTOM_TO_TOP mirrors this.
    val offY = height.toFloat()
    val set = AnimatorSet()
    when (animationDirection) {
      AnimationDirection.TOP_TO_BOTTOM -> set.playTogether(
        ObjectAnimator.ofFloat(outView, "alpha", outView.alpha, 0f),
        ObjectAnimator.ofFloat(inView, "alpha", 0f, inView.alpha),
        ObjectAnimator.ofFloat(outView, "translationY", outView.translationY, offY / 2),
        ObjectAnimator.ofFloat(inView, "translationY", -offY / 2, 0f)
      )
      AnimationDirection.BOTTOM_TO_TOP -> set.playTogether(
        ObjectAnimator.ofFloat(outView, "alpha", outView.alpha, 0f),
        ObjectAnimator.ofFloat(inView, "alpha", 0f, inView.alpha),
        ObjectAnimator.ofFloat(outView, "translationY", outView.translationY, -offY / 2),
        ObjectAnimator.ofFloat(inView, "translationY", offY / 2, 0f)
      )
    }

    // The fade-in target was already read from inView.alpha above, so hiding the view here makes
    // it fade back to its previous alpha.
    inView.alpha = 0f
    // Runs on cancel as well as on end, so an interrupted change still drops the outgoing view
    // from the list and the container.
    set.addListener(AnimatorCallbacks(doneOrCanceledAction = {
      titleContainer.remove(outView)
      if (outView is TextView) {
        viewContent?.removeView(outView)
      }
    }))
    set.interpolator = AccelerateDecelerateInterpolator()
    set.duration = 500
    set.start()
  }

  override fun onStateHandlerAttached(stateHandler: StateHandler) {
    super.onStateHandlerAttached(stateHandler)

    if (titleTabContent != 0 && viewTabBar != null) {
      val tabContent = ViewLookup.find(this, titleTabContent)
      if (tabContent is AbstractWidgetBase) {
        viewTabBar.setTabContentHolder(tabContent)
      } else {
        // A configured tab-content id that resolves to anything other than an AbstractWidgetBase
        // fails here while the handler is being attached.
        throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")
      }
    }

    // This placeholder gives setTitle a last view to work from. The first real title reuses it
    // instead of animating.
    val view = addTitleView(true)

    if (view is TextView) {
      view.text = ""
    }
    view.visibility = View.INVISIBLE
  }

  protected open fun showTitle() {
    // A change without animation, with isAtRoot passed as isRoot.
    uiState.selectedTitle?.let { setTitle(it.name, false, menuState.isAtRoot) }
  }

  protected open fun showTitleAnimated() {
    uiState.selectedTitle?.let { setTitle(it.name, true, menuState.isAtRoot) }
  }

  fun setTitle(text: CharSequence, isForward: Boolean, isRoot: Boolean) {
    if (viewContent == null) {
      return
    }

    // This needs at least one entry, which onStateHandlerAttached provides. Called earlier, the
    // index is -1 and the lookup throws.
    val lastTitleView = titleContainer[titleContainer.size - 1]
    val newTitleView: View =
      if (isFakeFirstTitle) {
        isFakeFirstTitle = false
        lastTitleView
      } else {
        addTitleView(isRoot)
      }

    if (newTitleView is TextView) {
      newTitleView.text = text
    }
    newTitleView.visibility = View.VISIBLE

    // Only the placeholder case makes both views the same, and then no animation runs.
    if (lastTitleView !== newTitleView) {
      if (isForward) {
        // A forward change lets the new title rise from below while the old one rises out.
        animateTitleChange(lastTitleView, newTitleView, AnimationDirection.BOTTOM_TO_TOP)
      } else {
        animateTitleChange(lastTitleView, newTitleView, AnimationDirection.TOP_TO_BOTTOM)
      }
    }
  }
}
