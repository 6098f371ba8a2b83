package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import app.license.Feature
import app.license.ProductType
import binding.StateBindable
import events.CallRegistry
import events.StateChanges
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/**
 * Holds one instance of each state and settings class of an editor (made on demand, or taken from
 * a [SettingsList]) and hands the events they fire to the registered listeners: each listener's
 * [CallRegistry] handlers run on the firing thread, the main thread or the worker thread. A
 * listener that registers late gets the registry's init call with all events fired so far.
 */
class StateHandler(context: Context, private val productType: ProductType, settingsList: SettingsList?) :
    SettingsHolderInterface {

    constructor(context: Context) : this(context, ProductType.UNKNOWN, null)

    constructor(context: Context, settingsList: SettingsList) : this(context, settingsList.product, settingsList)

    class StateHandlerException(message: String) : Exception(message)

    var context: Context = context
        private set

    private val states = ConcurrentHashMap<Class<*>, SettingsState>()
    private val listeners = CopyOnWriteArrayList<Any>()
    private val events: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val delayedCalls = ConcurrentHashMap<Pair<Any, StateChanges.PanelCallback>, Runnable>()

    private val changes = object : StateChanges {
        override fun hasEvent(event: String) = event in events

        @Suppress("UNCHECKED_CAST")
        override fun <T> getState(stateClass: Class<T>): T = getOrCreate(stateClass as Class<out SettingsState>) as T

        override fun call(delayMs: Int, target: Any, callback: StateChanges.PanelCallback) {
            val key = Pair(target, callback)
            val runnable = Runnable {
                delayedCalls.remove(key)
                callback.callback(this, target)
            }
            delayedCalls.put(key, runnable)?.let { mainHandler.removeCallbacks(it) }
            mainHandler.postDelayed(runnable, delayMs.toLong())
        }
    }

    init {
        if (settingsList != null) {
            val taken = ArrayList<SettingsState>()
            for ((key, state) in settingsList.settings) {
                if (key is Class<*> && state is SettingsState) {
                    states[key] = state
                    taken.add(state)
                }
            }
            // All states are in the map before the first is attached, so attach hooks find their siblings.
            taken.forEach { it.attachToHandler(this) }
            // A state that a setting made in the list (the menu state of the main menu) starts here, as getOrCreate starts its own.
            taken.forEach { if (it is ImglyState) it.onInitialize(this) }
        }
    }

    override fun getProduct(): ProductType = productType

    fun hasFeature(feature: Feature): Boolean = productType.hasFeature(feature)

    fun supportsProductFeature(feature: Feature): Boolean = hasFeature(feature)

    override fun supportsFeature(feature: Feature): Boolean = hasFeature(feature)

    /** The state of the class, made and attached on first use. */
    @Suppress("UNCHECKED_CAST")
    fun <T : SettingsState> getOrCreate(stateClass: Class<T>): T {
        val key = getMapKeyClass(stateClass)
        states[key]?.let { return it as T }
        val state = synchronized(states) {
            states[key]?.let { return it as T }
            (findStateImplementation(productType, stateClass).getDeclaredConstructor().newInstance() as SettingsState)
                .also { states[key] = it }
        }
        // Attached outside the lock: attaching creates layers that wait on settings locks, which a
        // worker holding one of them may need this lock for (a deadlock otherwise).
        state.attachToHandler(this)
        when (state) {
            is Settings -> state.initSettings()
            is ImglyState -> state.onInitialize(this)
        }
        return state as T
    }

    fun <T : SettingsState> getStateModel(stateClass: Class<T>): T = getOrCreate(stateClass)

    fun <T : SettingsState> getState(stateClass: Class<T>): T = getOrCreate(stateClass)

    fun <T : SettingsState> getState(stateClass: KClass<T>): T = getOrCreate(stateClass.java)

    fun <T : SettingsState> find(stateClass: Class<T>): T = getOrCreate(stateClass)

    fun <T : SettingsState> load(stateClass: Class<T>): T = getOrCreate(stateClass)

    operator fun <T : SettingsState> get(stateClass: Class<T>): T = getOrCreate(stateClass)

    override operator fun <T : SettingsState> get(kClass: KClass<T>): T = getOrCreate(kClass.java)

    override fun <T : Settings> getSettings(settingsClass: Class<T>): T = getOrCreate(settingsClass)

    override fun <T : SettingsState> getStateByKClass(kClass: KClass<T>): T = getOrCreate(kClass.java)

    /**
     * A new instance of the class, made with the constructor that takes [arg] and attached to this
     * handler; unlike [getOrCreate] it is not kept.
     */
    fun <T : SettingsState> createState(stateClass: Class<T>, arg: Any?): T {
        val constructor = stateClass.constructors.first {
            it.parameterTypes.size == 1 && (arg == null || it.parameterTypes[0].isInstance(arg))
        }
        val state = stateClass.cast(constructor.newInstance(arg))!!
        state.attachToHandler(this)
        if (state is Settings) state.initSettings()
        return state
    }

    @Suppress("UNCHECKED_CAST")
    fun getStateByName(className: String): SettingsState =
        getOrCreate(Class.forName(className) as Class<SettingsState>)

    /** The state of the named class as [type], or null if there is no such class. */
    fun <T> findStateByName(className: String, type: Class<T>): T? {
        val stateClass = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return type.cast(getOrCreate(stateClass as Class<SettingsState>))
    }

    fun hasState(stateClass: Class<out SettingsState>): Boolean = states.containsKey(getMapKeyClass(stateClass))

    fun hasStateNamed(className: String): Boolean = states.keys.any { it.name == className }

    /**
     * Registers a state as listener (called by [SettingsState] when it is attached).
     */
    fun registerState(state: SettingsState) = registerListener(state)

    fun unregisterState(state: SettingsState) = unregisterListener(state)

    /**
     * Registers a listener; its registries' init calls run at once with the events fired so far.
     */
    fun registerListener(listener: Any) {
        if (listeners.addIfAbsent(listener)) {
            CallRegistryTable.registriesFor(listener.javaClass).forEach {
                it.initCall?.call(changes, listener, true)
            }
        }
    }

    fun unregisterListener(listener: Any) {
        listeners.remove(listener)
        delayedCalls.keys.filter { it.first === listener }.forEach { key ->
            delayedCalls.remove(key)?.let { mainHandler.removeCallbacks(it) }
        }
    }

    fun register(listener: Any) = registerListener(listener)

    fun unregister(listener: Any) = unregisterListener(listener)

    fun registerCallbacks(listener: Any) = registerListener(listener)

    fun unregisterCallbacks(listener: Any) = unregisterListener(listener)

    fun attachView(view: Any) = registerListener(view)

    fun detachView(view: Any) = unregisterListener(view)

    fun bind(listener: Any) = registerListener(listener)

    fun unbind(listener: Any) = unregisterListener(listener)

    fun addStateBindable(bindable: StateBindable) {
        bindable.stateHandler = this
        registerListener(bindable)
    }

    fun removeStateBindable(bindable: StateBindable) = unregisterListener(bindable)

    /**
     * Records the event and calls every listener's handlers for it. [immediate] is accepted for the
     * callers; main-thread handlers run at once when the event is fired on the main thread anyway.
     */
    fun notifyPropertyChange(event: String?, immediate: Boolean) {
        if (event == null) return
        events.add(event)
        for (listener in listeners) {
            for (registry in CallRegistryTable.registriesFor(listener.javaClass)) {
                registry.synchronyCalls?.get(event)?.call(changes, listener, false)
                registry.mainThreadCalls?.get(event)?.let { handler ->
                    ThreadUtils.runOnMainThread { handler.call(changes, listener, false) }
                }
                registry.workerThreadCalls?.get(event)?.let { handler ->
                    ThreadUtils.getWorker().addTask(object : ThreadUtils.BackgroundTask(event) {
                        override fun run() = handler.call(changes, listener, false)
                    })
                }
            }
        }
    }

    /**
     * Whether more than [allowedChanges] of the undoable settings differ from their defaults.
     */
    fun hasChanges(allowedChanges: Int): Boolean =
        states.values.count { it is ImglySettings && it.isRevertible() && it.isModified() } > allowedChanges

    /**
     * A [SettingsList] with copies of the saveable settings, e.g. to parcel them.
     */
    fun createSettingsListDump(): SettingsList {
        val map = HashMap<Class<*>, SettingsState>()
        for ((key, state) in states) {
            if (state is Settings && (state !is ImglySettings || state.isSaveable())) {
                map[key] = state.clone() as Settings
            }
        }
        return SettingsList(productType, map)
    }

    fun bindActivity(activity: Context) {
        context = activity
    }

    /** Drops the activity before the handler is kept over a configuration change. */
    fun prepareForRetain() {
        context = context.applicationContext ?: context
    }

    fun release() {
        listeners.clear()
        delayedCalls.values.forEach { mainHandler.removeCallbacks(it) }
        delayedCalls.clear()
    }

    companion object {
        /** Abstract settings that each product implements with its own class. */
        private val implementations = mapOf(
            "ly.img.android.pesdk.backend.model.state.SaveSettings" to mapOf(
                ProductType.PESDK to "ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings",
                ProductType.VESDK to "ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings"
            )
        )

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun findStateImplementation(product: ProductType, stateClass: Class<out SettingsState>): Class<out SettingsState> {
            val name = implementations[stateClass.name]?.get(product) ?: return stateClass
            return Class.forName(name) as Class<out SettingsState>
        }

        /** The class a state is stored under: the abstract settings class for product implementations. */
        @JvmStatic
        fun getMapKeyClass(stateClass: Class<*>): Class<*> {
            var type: Class<*>? = stateClass
            while (type != null) {
                if (type.name in implementations) return type
                type = type.superclass
            }
            return stateClass
        }

        @JvmStatic
        fun findInViewContext(context: Context?): StateHandler? {
            var current = context
            while (current != null) {
                if (current is StateHandlerProvider) return current.stateHandler
                current = (current as? ContextWrapper)?.baseContext
            }
            return null
        }

        @JvmStatic
        @Throws(StateHandlerException::class)
        fun fromContext(context: Context?): StateHandler =
            findInViewContext(context) ?: throw StateHandlerException("No StateHandler in context $context")

        @JvmStatic
        @Throws(StateHandlerException::class)
        fun fromViewContext(context: Context?): StateHandler = fromContext(context)

        @JvmStatic
        @Throws(StateHandlerException::class)
        fun getInstance(context: Context?): StateHandler = fromContext(context)

        @JvmStatic
        @Throws(StateHandlerException::class)
        fun getStateHandler(context: Context?): StateHandler = fromContext(context)

        @JvmStatic
        @Throws(StateHandlerException::class)
        fun from(context: Context?): StateHandler = fromContext(context)
    }
}
