/*
 * Holds six RadiusValue instances and six animation objects. Each animation computes a radius by
 * passing one value's current() through one of two HandleRadiusMapper instances: the first three
 * use primaryMapper and the last three use secondaryMapper. Each animation is built with a done
 * action that enables only its own matching value.
 */
package ly.img.android.pesdk.utils

class CropRadiusController(private val alwaysHandleRadius: Boolean = false) {
    private val primaryMapper = HandleRadiusMapper()
    private val secondaryMapper = HandleRadiusMapper()

    private val primaryValue = RadiusValue()
    private val secondaryValue = RadiusValue()
    private val tertiaryValue = RadiusValue()
    private val quaternaryValue = RadiusValue()
    private val quinaryValue = RadiusValue()
    private val senaryValue = RadiusValue()

    /**
     * The numbering pairs up in order: first with primaryValue, second with secondaryValue, and so
     * on through sixth with senaryValue. Every animation passes 0f as its from value.
     */
    private val first = RadiusAnimationPrimary(EnableFirstAction())
    private val second = RadiusAnimationSecondary(EnableSecondAction())
    private val third = RadiusAnimationTertiary(EnableThirdAction())
    private val fourth = RadiusAnimationQuaternary(EnableFourthAction())
    private val fifth = RadiusAnimationQuinary(EnableFifthAction())
    private val sixth = RadiusAnimationSenary(EnableSixthAction())

    // Base for a value computed from one of the radius values through a mapper.
    private abstract inner class RadiusValueAnimation(
        private val from: Float,
        private val doneAction: () -> Unit
    ) {
        // No subclass reads f. The result depends only on the paired value's current() and on
        // which mapper and method are used.
        abstract fun computeRadius(f: Float): Float
    }

    /**
     * Pairs primaryValue with primaryMapper.mapRadius. The tertiary animation uses the same mapper
     * and method, so both map through the same rule.
     */
    private inner class RadiusAnimationPrimary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        override fun computeRadius(f: Float) = primaryMapper.mapRadius(primaryValue.current())
    }

    private inner class RadiusAnimationSecondary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        /**
         * Uses mapAlternate instead of mapRadius. The fifth animation does the same on
         * secondaryMapper, so the second and fifth are the only two that use the alternate
         * mapping.
         */
        override fun computeRadius(f: Float) = primaryMapper.mapAlternate(secondaryValue.current())
    }

    private inner class RadiusAnimationTertiary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        override fun computeRadius(f: Float) = primaryMapper.mapRadius(tertiaryValue.current())
    }

    private inner class RadiusAnimationQuaternary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        /**
         * From here on the animations read secondaryMapper, so changes to primaryMapper do not
         * affect the fourth through sixth radii.
         */
        override fun computeRadius(f: Float) = secondaryMapper.mapRadius(quaternaryValue.current())
    }

    private inner class RadiusAnimationQuinary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        override fun computeRadius(f: Float) = secondaryMapper.mapAlternate(quinaryValue.current())
    }

    private inner class RadiusAnimationSenary(doneAction: () -> Unit) : RadiusValueAnimation(0f, doneAction) {
        override fun computeRadius(f: Float) = secondaryMapper.mapRadius(senaryValue.current())
    }

    /**
     * Passed as the done action of first. Like the other five actions, it turns on exactly one
     * value and never turns one off.
     */
    private inner class EnableFirstAction : () -> Unit {
        override operator fun invoke() {
            primaryValue.setEnabled(true)
        }
    }

    private inner class EnableSecondAction : () -> Unit {
        override operator fun invoke() {
            secondaryValue.setEnabled(true)
        }
    }

    private inner class EnableThirdAction : () -> Unit {
        override operator fun invoke() {
            tertiaryValue.setEnabled(true)
        }
    }

    private inner class EnableFourthAction : () -> Unit {
        override operator fun invoke() {
            quaternaryValue.setEnabled(true)
        }
    }

    private inner class EnableFifthAction : () -> Unit {
        override operator fun invoke() {
            quinaryValue.setEnabled(true)
        }
    }

    private inner class EnableSixthAction : () -> Unit {
        override operator fun invoke() {
            senaryValue.setEnabled(true)
        }
    }
}
