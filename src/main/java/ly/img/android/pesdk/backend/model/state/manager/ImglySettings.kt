/*
 * Keeps every settings value in one list per instance, where the index of a value is the order in
 * which its delegate registered in provideDelegate during construction. That declaration order is
 * also the layout of the parcel and of the undo memento. Values read from a parcel are loaded
 * before the subclass delegates are created, and each delegate takes the value at its own index.
 * Lazily initialised values stay Unset until they are first read. Undo saves each value by its
 * strategy, and then the annotated Java fields after them.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import app.license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import state.Snapshottable
import java.lang.reflect.Field
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Base of the settings classes. Their values are declared as delegated properties
 * ([SettingProperty], also called [Value], [ValueImp], [DefaultSettingProperty] and [property]):
 * a set that changes a value fires the property's events, the values are parcelled in declaration
 * order, and undo/redo saves them by their [RevertStrategy]. Java subclasses mark their
 * revertible fields with [RevertibleField].
 */
abstract class ImglySettings @JvmOverloads constructor(parcel: Parcel? = null) : Settings(parcel) {

    /**
     * properties and values are parallel: values[i] belongs to properties[i]. Both are var so that
     * clone can give a copy its own lists.
     */
    private var properties = ArrayList<SettingProperty<*>>()
    private var values = ArrayList<Any?>()
    /**
     * This runs in the base constructor, before any subclass delegate is created, so every
     * provideDelegate call can read it.
     */
    private val restoredValues: List<Any?>? = parcel?.let { readValues(it, javaClass.classLoader) }

    @JvmField
    val settingsLock = ReentrantLock()

    /**
     * The delegate behind each settings value. [dependency] and arg8 to arg10 are taken for the
     * callers' signature only; [feature] limits who may set the value (see [isAllowedFor]);
     * [invalidateTouch] is one more event to fire on a change.
     */
    open class SettingProperty<T>(
        private val value: T,
        private val type: Class<*>? = null,
        private val strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        dependency: Boolean = true,
        private val events: Array<String>? = null,
        private val feature: Feature? = null,
        private val invalidateTouch: String? = null,
        arg8: Any? = null,
        arg9: Any? = null,
        arg10: Any? = null,
        private val init: (() -> T)? = null
    ) {
        // The index is -1 until provideDelegate runs. Registering the same delegate object twice
        // would overwrite its index, so each property needs its own delegate instance.
        private var index = -1

        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): SettingProperty<T> {
            index = thisRef.properties.size
            thisRef.properties.add(this)
            val restored = thisRef.restoredValues
            // A value that could not be parcelled comes back as null and keeps its default.
            val restoredValue = if (restored != null && index < restored.size) restored[index] else null
            // For restored values [null, 3], the second property gets 3 and the first keeps its
            // default. A property with init stores Unset, so init runs on the first read rather
            // than during construction.
            thisRef.values.add(restoredValue ?: if (init != null) Unset else value)
            return this
        }

        @Suppress("UNCHECKED_CAST")
        operator fun getValue(thisRef: ImglySettings, property: KProperty<*>): T {
            var current = thisRef.values[index]
            // The first read of an Unset value runs init and stores the result. init runs again
            // only after a restore resets the slot to Unset.
            if (current === Unset) {
                current = init!!()
                thisRef.values[index] = current
            }
            return current as T
        }

        operator fun setValue(thisRef: ImglySettings, property: KProperty<*>, newValue: T) {
            // Once attached, a set that is not allowed for the property's feature is dropped
            // without any event. Detached settings skip this check.
            if (!thisRef.isDetached && !thisRef.isAllowedFor(feature)) return
            // Setting a value equal to the current one fires nothing. Setting any value over Unset
            // counts as a change.
            if (thisRef.values[index] != newValue) {
                thisRef.values[index] = newValue
                thisRef.fireEvents(this)
            }
        }

        // The declared events fire first, in their order, and then invalidateTouch.
        internal fun fireOn(settings: ImglySettings) {
            events?.forEach { settings.dispatchEvent(it) }
            invalidateTouch?.let { settings.dispatchEvent(it) }
        }

        // An Unset value counts as default. A computed value is compared with a fresh init()
        // result, so init runs again on every check.
        internal fun isDefault(current: Any?) = init?.let { current === Unset || current == it() } ?: (current == value)

        // NONE saves null. PRIMITIVE saves the reference as it is. CLONE_REVERT saves a reflective
        // clone. REVERTIBLE_INTERFACE saves the object's snapshot. SETTINGS_LIST_REVERT saves the
        // item list together with the mementos of its items.
        internal fun save(current: Any?): Any? = when (strategy) {
            RevertStrategy.NONE -> null
            RevertStrategy.PRIMITIVE -> current
            RevertStrategy.CLONE_REVERT -> cloneOf(current)
            RevertStrategy.REVERTIBLE_INTERFACE -> (current as? Snapshottable)?.createSnapshot()
            RevertStrategy.SETTINGS_LIST_REVERT -> saveList(current)
        }

        internal fun restore(settings: ImglySettings, saved: Any?) {
            // The slot is filled first so that the in-place strategies have an object to restore
            // into. init is non-null here, because only delegates that have init ever store Unset.
            if (settings.values[index] === Unset) settings.values[index] = init!!()
            val current = settings.values[index]
            when (strategy) {
                RevertStrategy.NONE -> return
                RevertStrategy.REVERTIBLE_INTERFACE -> (current as? Snapshottable)?.restoreSnapshot(saved)
                RevertStrategy.SETTINGS_LIST_REVERT -> restoreList(current, saved)
                RevertStrategy.CLONE_REVERT -> settings.values[index] = cloneOf(saved)
                RevertStrategy.PRIMITIVE -> settings.values[index] = saved
            }
            // In-place restores keep the same reference, so the comparison cannot see them.
            // REVERTIBLE_INTERFACE therefore always fires, while a list restore fires nothing
            // here.
            if (current != settings.values[index] || strategy == RevertStrategy.REVERTIBLE_INTERFACE) {
                fireOn(settings)
            }
        }
    }

    /**
     * Marks a lazy value that has not been computed yet. It is written to the parcel as null and
     * kept as itself in mementos.
     */
    internal object Unset

    private fun fireEvents(property: SettingProperty<*>) = property.fireOn(this)

    /** A property with a lazily computed initial value. */
    protected fun <T> property(strategy: RevertStrategy = RevertStrategy.PRIMITIVE, init: () -> T) =
        @Suppress("UNCHECKED_CAST")
        SettingProperty(null as T, null, strategy, true, null, null, null, null, null, null, init)

    /**
     * The vararg events become the delegate's event list. No feature is set, and isAllowedFor in
     * this class accepts a null feature.
     */
    protected fun <T> property(
        value: T,
        strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        dependency: Boolean = true,
        vararg events: String
    ) = SettingProperty(value, null, strategy, dependency, arrayOf(*events))

    companion object {
        // Value, ValueImp and DefaultSettingProperty build the same delegate from the same
        // arguments. @JvmOverloads gives Java callers the shorter forms.
        @JvmStatic
        @JvmOverloads
        fun <T> Value(
            value: T, type: Class<*>? = null, strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
            dependency: Boolean = true, events: Array<String>? = null, feature: Feature? = null,
            invalidateTouch: String? = null, arg8: Any? = null, arg9: Any? = null, arg10: Any? = null
        ) = SettingProperty(value, type, strategy, dependency, events, feature, invalidateTouch, arg8, arg9, arg10)

        @JvmStatic
        @JvmOverloads
        fun <T> ValueImp(
            value: T, type: Class<*>? = null, strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
            dependency: Boolean = true, events: Array<String>? = null, feature: Feature? = null,
            invalidateTouch: String? = null, arg8: Any? = null, arg9: Any? = null, arg10: Any? = null
        ) = SettingProperty(value, type, strategy, dependency, events, feature, invalidateTouch, arg8, arg9, arg10)

        @JvmStatic
        @JvmOverloads
        fun <T> DefaultSettingProperty(
            value: T, type: Class<*>? = null, strategy: RevertStrategy = RevertStrategy.PRIMITIVE,
            dependency: Boolean = true, events: Array<String>? = null, feature: Feature? = null,
            invalidateTouch: String? = null, arg8: Any? = null, arg9: Any? = null, arg10: Any? = null
        ) = SettingProperty(value, type, strategy, dependency, events, feature, invalidateTouch, arg8, arg9, arg10)

        // getMethod finds only a public clone(). A value without one is returned as the same
        // reference and is then shared with the memento. Failures inside clone() itself are thrown
        // to the caller.
        private fun cloneOf(value: Any?): Any? = value?.let {
            try {
                it.javaClass.getMethod("clone").invoke(it)
            } catch (e: NoSuchMethodException) {
                it
            }
        }

        // The result is [copy of the items, memento of each Settings item or null]. A value that
        // is not a list saves null.
        private fun saveList(value: Any?): Any? = (value as? List<*>)?.let { list ->
            arrayListOf(ArrayList(list), ArrayList(list.map { (it as? Settings)?.createMemento() }))
        }

        // The list is refilled with the saved items in their saved order, and each Settings item
        // then gets its memento back. Items keep their identity and return to their saved state.
        // Anything other than a mutable list, or a missing save, leaves the list untouched.
        private fun restoreList(current: Any?, saved: Any?) {
            @Suppress("UNCHECKED_CAST")
            val list = current as? MutableList<Any?> ?: return
            val parts = saved as? List<*> ?: return
            val items = parts[0] as List<*>
            val mementos = parts[1] as List<*>
            list.clear()
            list.addAll(items)
            items.forEachIndexed { i, item ->
                val memento = mementos[i] as? SettingsMemento
                if (item is Settings && memento != null) item.restoreMemento(memento)
            }
        }

        // Caches, per class, the fields annotated with RevertibleField. Access is synchronized on
        // the map itself.
        private val revertibleFields = HashMap<Class<*>, List<Pair<Field, RevertStrategy>>>()

        private fun revertibleFieldsOf(type: Class<*>): List<Pair<Field, RevertStrategy>> = synchronized(revertibleFields) {
            revertibleFields.getOrPut(type) {
                // The walk starts with the class's own declared fields and goes up through its
                // superclasses. This order fixes the memento slots of the fields after the
                // properties.
                generateSequence<Class<*>>(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                    .mapNotNull { field ->
                        field.getAnnotation(RevertibleField::class.java)?.let {
                            field.isAccessible = true
                            field to it.strategy
                        }
                    }.toList()
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // An Unset value is written as null, so after unparcelling it is Unset again and is
        // recomputed on its first read.
        writeValues(dest, values.map { if (it === Unset) null else it })
    }

    /**
     * Slots 0 to n-1 hold the delegates, followed by the fields. With 3 properties and 2 fields,
     * the fields take slots 3 and 4.
     */
    override fun onSaveState(memento: SettingsMemento) {
        properties.forEachIndexed { i, property ->
            memento.add(if (values[i] === Unset) Unset else property.save(values[i]))
        }
        for ((field, strategy) in revertibleFieldsOf(javaClass)) {
            val property = SettingProperty<Any?>(null, null, strategy)
            memento.add(property.save(field.get(this)))
        }
    }

    override fun onRestoreState(memento: SettingsMemento) {
        properties.forEachIndexed { i, property ->
            val saved = memento.get(i)
            // A saved Unset resets a value that has since been computed and fires its events, so
            // the next read runs init again.
            if (saved !== Unset) {
                property.restore(this, saved)
            } else if (values[i] !== Unset) {
                values[i] = Unset
                property.fireOn(this)
            }
        }
        revertibleFieldsOf(javaClass).forEachIndexed { j, (field, strategy) ->
            val saved = memento.get(properties.size + j)
            // NONE is skipped, and the two in-place strategies write into the object already in
            // the field. Every other strategy replaces the field, cloning the saved value for
            // CLONE_REVERT.
            when (strategy) {
                RevertStrategy.NONE -> Unit
                RevertStrategy.REVERTIBLE_INTERFACE -> (field.get(this) as? Snapshottable)?.restoreSnapshot(saved)
                RevertStrategy.SETTINGS_LIST_REVERT -> restoreList(field.get(this), saved)
                else -> field.set(this, if (strategy == RevertStrategy.CLONE_REVERT) cloneOf(saved) else saved)
            }
        }
    }

    /**
     * The copy gets its own lists, so a set on it leaves the original unchanged, but the values
     * themselves are shared. The delegates are shared too, which works because a delegate reads
     * and writes through thisRef by its index.
     */
    public override fun clone(): Any {
        val copy = super.clone() as ImglySettings
        copy.values = ArrayList(values)
        copy.properties = ArrayList(properties)
        return copy
    }

    /** True if a value differs from its default. */
    open fun isModified(): Boolean = properties.withIndex().any { (i, property) -> !property.isDefault(values[i]) }

    /** Fires the events of all values, for listeners to take the whole state again. */
    open fun invalidateState() = properties.forEach { it.fireOn(this) }

    /**
     * Every property event goes through dispatchEvent, so a subclass that overrides it sees all of
     * them.
     */
    open fun dispatchEvent(event: String) = notifyChanged(event)

    open fun notifyChange(event: String) = notifyChanged(event)

    /**
     * Called when the settings are attached to a [StateHandler], after [onBind].
     */
    protected open fun onBind(stateHandler: StateHandler) {
    }

    override fun attachToHandler(stateHandler: StateHandler) {
        super.attachToHandler(stateHandler)
        // onBind runs only after the base attachment has finished.
        onBind(stateHandler)
    }

    open fun isAllowedFor(feature: Feature?): Boolean = feature == null || hasFeature(feature)

    /**
     * Uses the handler's features while attached, and the product's features otherwise.
     */
    fun hasFeature(feature: Feature): Boolean = stateHandler?.hasFeature(feature) ?: product.hasFeature(feature)

    fun isFeatureEnabled(feature: Feature): Boolean = hasFeature(feature)

    /** False for settings that undo/redo leaves as they are. */
    open val isUndoable: Boolean
        get() = true

    override fun isRevertible(): Boolean = isUndoable

    /** False if the product does not offer the adjustments these settings hold. */
    open val isAdjustmentsEnabled: Boolean
        get() = true

    /** False for settings that are not written into a saved [SettingsList] dump. */
    open fun isSaveable(): Boolean = true

    /**
     * Throws if the settings are not attached to a handler.
     */
    val settingsHandler: StateHandler
        get() = stateHandler!!

    /**
     * Casts the result of getOrCreate without a check. The KClass form and getSettingsModel both
     * forward to this method.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : SettingsState> getStateModel(type: Class<T>): T = getOrCreate(type) as T

    fun <T : SettingsState> getStateModel(type: KClass<T>): T = getStateModel(type.java)

    fun <T : SettingsState> getSettingsModel(type: Class<T>): T = getStateModel(type)
}
