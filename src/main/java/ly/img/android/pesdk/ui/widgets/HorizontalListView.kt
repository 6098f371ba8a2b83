/*
 * Horizontal RecyclerView for item lists. The init block installs an empty adapter and the inner
 * horizontal LinearLayoutManager, and reads the animated style attribute to choose an item
 * animator. Scroll requests for an entity go through scrollItemToVisibleArea, which waits for a
 * first layout with visible items through the manager's state listener, then scrolls to the exact
 * item, to the item after it, or jumps. Smooth scrolls use fixed-time scrollers, centring or not.
 * Touches with more than one pointer are ignored, flings are scaled by velocityMultiplier, and
 * from Android Q the left and right gesture-inset strips are excluded from system gestures.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.views.abstracts.BaseRecyclerView
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import resources.StyleableIds

open class HorizontalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : BaseRecyclerView(context, attrs, defStyle) {

    public interface LayoutStateListener {
        public fun onLayoutCompleted(state: RecyclerView.State?):Unit
    }

    companion object {
        /**
         * Shared by every instance; onTouchEvent ignores any event whose eventTime equals this
         * value, and -1 matches no real event time.
         */
        @JvmField
        var lastTouchEventTime = -1L;
    }


    /**
     * Forwards onLayoutCompleted to at most one listener, only after the base class has finished
     * its own handling.
     */
    inner class LinearLayoutManager(context: Context?): androidx.recyclerview.widget.LinearLayoutManager(context) {
        private var stateListener: LayoutStateListener? = null;

        fun setStateListener(listener: LayoutStateListener?): Unit {
            stateListener = listener;
        }

        override public fun onLayoutCompleted(state: RecyclerView.State): Unit {
            super.onLayoutCompleted(state);
            stateListener?.onLayoutCompleted(state);
        }
    }

    /**
     * The scroll helpers use this field directly rather than layoutManager.
     */
    val linearLayoutManager: LinearLayoutManager;

    /**
     * Reused on each layout so no Rects are allocated there: index 0 is the left edge strip, index
     * 1 the right one.
     */
    private val gestureExclusionRects: List<Rect> = listOf(Rect(), Rect());

    /**
     * Scales only the horizontal fling velocity, for example 4000 px/s becomes 2000 at 0.5.
     */
    protected var velocityMultiplier: Double = 0.5;


    init {
        // Until a real adapter is set, getAdapter is not an ItemListAdapter, so the entity-based
        // scroll methods do nothing.
        super.setAdapter(EmptyAdapter())
        // Without attrs there is no typed array, and animate falls back to false.
        val attrsArray = attrs?.let { context.theme.obtainStyledAttributes(it, StyleableIds.HorizontalListView, defStyle, 0) };
        val animate = attrsArray?.getBoolean(StyleableIds.HorizontalListView_animated, false)?:false;
        attrsArray?.recycle();



        linearLayoutManager = LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        linearLayoutManager.setItemPrefetchEnabled(true)

        linearLayoutManager.setInitialPrefetchItemCount(0);

        setLayoutManager(linearLayoutManager)
        setAnimated(animate)
    }

    // scrolls to the item of the given entity, using the given offset
    open fun scrollItemToPosition(entity: DataSourceInterface, offset: Int): Unit{
        val adapter = this.getAdapter();
        if (adapter is ItemListAdapter) {
            // The offset is in pixels from the start edge of the list.
            linearLayoutManager.scrollToPositionWithOffset(adapter.indexOf(entity), offset);
        }
    }

    fun ensureItemVisible(entity: DataSourceInterface): Unit {
        scrollItemToVisibleArea(entity);
    }


    open fun scrollItemToVisibleArea(entity: DataSourceInterface, scrollToExactPosition: Boolean = false, scrollToFollowElement: Boolean = true): Unit{
        val adapter = this.getAdapter();
        if (adapter is ItemListAdapter) {
            // When findLastVisibleItemPosition() is negative, the scroll waits for the next onLayoutCompleted and then
            // retries once with the same arguments.
            if(linearLayoutManager.findLastVisibleItemPosition() >= 0) {
                // Index of the entity in the adapter.
                var c = adapter.indexOf(entity);
                if(scrollToExactPosition) {
                    slowScrollToPosition(c);
                } else if(scrollToFollowElement && childCount > 0) {
                    // Targets the item after the entity so it is shown as well, clamped to the
                    // last index, for example c = 9 with 10 items gives 9.
                    slowScrollToPosition(Math.min(c + 1, adapter.itemCount - 1));
                } else {
                    var destPos = Math.min(c + 1, adapter.itemCount - 1);
                    var fi = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    var la = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Jumps without animation, and only when destPos lies outside the completely visible items.
                    if (fi > destPos || destPos > la) {
                        linearLayoutManager.scrollToPositionWithOffset(destPos, 0);
                    }
                }
            } else {
                /*
                * Rather then animate the animation when the elements are not layouted once,
                * we will wait until the layout is ready
                * */
                linearLayoutManager.setStateListener(object: LayoutStateListener {
                    // Retries with the original arguments once a layout has completed.
                    override fun onLayoutCompleted(state: RecyclerView.State?) {
                        scrollItemToVisibleArea(entity, scrollToExactPosition, scrollToFollowElement)
                        // Clears itself after the retry, so the listener fires once.
                        linearLayoutManager.setStateListener(null);
                    }
                });
            }
        }
    }

    /** Scrolls smoothly so that the entity and its follower are visible. */
    fun scrollToEntity(entity: DataSourceInterface?) {
        // A null entity is ignored.
        if (entity != null) scrollItemToVisibleArea(entity)
    }

    /** Scrolls to the entity (an item of this list's [ItemListAdapter]). */
    fun scrollToItem(entity: DataSourceInterface?) = scrollToEntity(entity)

    /**
     * Same behaviour as scrollToItem.
     */
    fun scrollTo(entity: DataSourceInterface?) = scrollToEntity(entity)

    /** Scrolls to the index, smoothly and centring it if [smooth], else at once. */
    fun scrollToIndex(index: Int, smooth: Boolean) {
        // Negative indices are ignored in both modes.
        if (index < 0) return
        if (smooth) smoothScrollToPosition(index, true) else jumpToIndex(index)
    }

    /** Shows the index at once, without animation. */
    fun jumpToIndex(index: Int) {
        if (index >= 0) linearLayoutManager.scrollToPositionWithOffset(index, 0)
    }

    /**
     * initialise RecyclerView internal Itemanimator
     */
    fun initItemAnimator() {
        val animator = DefaultItemAnimator();
        animator.setAddDuration(300);
        // A change duration of 0 swaps changed items without a crossfade.
        animator.setChangeDuration(0);
        animator.setMoveDuration(300);
        animator.setRemoveDuration(300);
        setItemAnimator(animator)
    }

    open fun slowScrollToPosition(index: Int): Unit {
        smoothScrollToPosition(index, false);
    }

    open fun smoothScrollToPosition(index: Int, preferCentering: Boolean): Unit {
        // Centring uses the middle-alignment scroller, otherwise the default snapping of
        // LinearSmoothScroller applies, both with its fixed timing.
        val scroller: RecyclerView.SmoothScroller = if(preferCentering) CenterSmoothScroller(context) else SlowSmoothScroller(context)
        scroller.setTargetPosition(index);
        // Without a layout manager no scroll starts.
        if(layoutManager == null) {
            return;
        } else {
            layoutManager!!.startSmoothScroll(scroller);
        }

    }

    /**
     * Lets an ItemListAdapter decorate the holder, and returns it unchanged for any other adapter.
     */
    open fun decorateViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        val adapter = this.getAdapter();
        return if(adapter is ItemListAdapter) {
            adapter.decorateViewHolder(viewHolder)
        } else {
            viewHolder;
        }
    }


    open override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // The scaled product is truncated toward zero by toInt, and the vertical velocity passes
        // through unchanged.
        return super.fling((velocityX.toDouble() * velocityMultiplier).toInt(), velocityY);
    }

    override fun onDetachedFromWindow() {
        // Replace the whole adapter with an empty one
        super.setAdapter(EmptyAdapter());
        super.onDetachedFromWindow()
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Gesture insets are the edge zones where the system handles swipes, such as back
            // navigation.
            val insets = getRootView().rootWindowInsets.systemGestureInsets
            gestureExclusionRects[0].set(0, 0, insets.left, height)
            gestureExclusionRects[1].set(width - insets.right, 0, width, height)

            // Assigned on every layout so the strips follow size and inset changes.
            systemGestureExclusionRects = gestureExclusionRects
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        var ret = false
        // An event carrying the same time as lastTouchEventTime is not handled and false is
        // returned.
        if(lastTouchEventTime != e.eventTime) {
            // Multi-touch events are not passed to RecyclerView and report false.
            if (e.getPointerCount() == 1) {
                ret = super.onTouchEvent(e)
            }
        }
        return ret
    }

    override public fun setAdapter(adapter: RecyclerView.Adapter<*>?): Unit {
        super.setAdapter(adapter);
    }

    /**
     * Typed overload that passes the ItemListAdapter to the same base setAdapter.
     */
    open fun setAdapter(adapter: ItemListAdapter?): Unit {
        super.setAdapter(adapter);
    }
    fun setAnimated(animated: Boolean): Unit {
        if(animated) {
            initItemAnimator();
        } else {
            setItemAnimator(null);
        }
    }


    /**
     * Final so subclasses cannot change how the layout manager is installed.
     */
    final override fun setLayoutManager(layout: RecyclerView.LayoutManager?): Unit {
        super.setLayoutManager(layout);
    }


    private open class SlowSmoothScroller : LinearSmoothScroller {
        constructor(ctx: Context?) : super(ctx) {

        }

        /**
         * Time does not grow with distance: any dx of at least 1 px gives 60 ms, so a 2000 px and
         * a 50 px step take equally long, and below 1 px gives 5 ms.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            if(dx < 1) return 5;
            return 60;
        }
    }

    private class CenterSmoothScroller : SlowSmoothScroller {
        constructor(ctx: Context?) : super(ctx) {

        }

        /**
         * Returns the shift that puts the item's middle on the parent's middle, ignoring
         * snapPreference, for example box 0..1000 and view 800..900 give 500 - 850 = -350.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // viewStart, viewEnd are relative positions of the item in the Parent
            // boxStart, boxEnd are relative the borders of the Parent
            // so mid of box its easy
            val targetMid = boxStart + (boxEnd - boxStart) / 2;
            // mid of view
            val viewMid = viewStart + (viewEnd - viewStart) / 2;
            return targetMid - viewMid;
        }
    }

}
