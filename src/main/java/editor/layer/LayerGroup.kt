package editor.layer

import android.graphics.Canvas
import ly.img.android.pesdk.utils.SpriteVector

/**
 * The LayerGroup class allows you to group multiple layers into one Object.
 * Children are rendered in the order they are added.
 */
abstract class LayerGroup : TouchableLayer() {
    init {
        // A centered pivot makes the group's position refer to its middle.
        pivot[0] = 0.5f
        pivot[1] = 0.5f
    }

    val children =
        ArrayList<TouchableLayer>()

    // Adds the receiver to the given collection and returns the receiver.
    fun <T> T.addTo(b: MutableCollection<T>): T {
        b.add(this)
        return this
    }

    // Adds all elements of the receiver to the given collection and returns the receiver.
    fun <T, C : Collection<T>> C.addAllTo(b: MutableCollection<T>): C {
        b.addAll(this)
        return this
    }

    protected abstract fun onSizeChanged(width: Float, height: Float)
    override fun onTransformChanged() {
        super.onTransformChanged()
        // Transform changes can change the mapped width and height, so the size callback is
        // triggered here too.
        onSizeChanged(width, height)
    }

    override fun drawContent(canvas: Canvas) {
        for (child in children) {
            child.draw(canvas)
        }
    }

    override fun reset() {
        super.reset()
        for (layer in children) {
            layer.reset()
        }
    }

    override fun setScale(scaleX: Float, scaleY: Float) {
        super.setScale(scaleX, scaleY)
        onSizeChanged(width, height)
    }

    override fun measureDistance(vectorPos: SpriteVector): Float {
        var min = Float.MAX_VALUE
        // Every child is measured.
        for (child in children) {
            // The smallest child distance is used; an empty
            // group yields Float.MAX_VALUE.
            min = Math.min(min, child.distanceTo(vectorPos))
        }
        return min
    }

    override fun isWithinSlop(vectorPos: SpriteVector): Boolean {
        // The group counts as within slop if any child is active at the position, not only the
        // nearest one.
        return children.find { child: TouchableLayer ->
            child.isActiveAt(vectorPos)
        } != null
    }

    fun findChildAt(screenPosX: Float, screenPosY: Float): TouchableLayer? {
        val pt = pivotVector
        pt.setPosition(screenPosX, screenPosY)
        val layer = findNearestChild(pt)
        // The vector is released after the search, so it must not escape this method.
        pt.recycle()
        return layer
    }

    fun findNearestChild(vectorPos: SpriteVector): TouchableLayer? {
        var minLayer: TouchableLayer? = null
        val iterator = children.iterator()
        if (iterator.hasNext()) {
            var layer = iterator.next()
            if (iterator.hasNext()) {
                // A single child is returned without measuring its distance; with several
                // children, ties keep the earlier child.
                var min = layer.distanceTo(vectorPos)
                do {
                    val next = iterator.next()
                    val cur = next.distanceTo(vectorPos)
                    if (min.compareTo(cur) > 0) {
                        layer = next
                        min = cur
                    }
                } while (iterator.hasNext())
            }
            minLayer = layer
        }
        // Even the nearest child is discarded when it lies outside its slop, so the result can be
        // null for a non-empty group.
        return minLayer?.takeIf { it.isWithinSlop(vectorPos) }
    }

    fun findChildAtPosition(screenPos: FloatArray): TouchableLayer? {
        return findChildAt(screenPos[0], screenPos[1])
    }

    override fun tint(color: Int) {
        super.tint(color)
        for (child in children) {
            child.tint(color)
        }
    }

    companion object {
        private var counter = 0
        fun nextId(): Int {
            // Not synchronized; concurrent callers may receive duplicate ids.
            return counter++
        }
    }
}
