package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import ly.img.android.opengl.egl.GlThread
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's threads: the main thread (through the main Looper), one worker that runs
 * [BackgroundTask]s one after the other, named looping tasks on their own threads, and blocking
 * hand-offs between them.
 */
class ThreadUtils private constructor() {

    /** A task for the main thread; [post] queues it there. */
    abstract class ThreadTask : Runnable {
        fun post() = postToMainThread(this)
    }

    abstract class MainThreadTask : ThreadTask()

    abstract class MainThreadRunnable : ThreadTask()

    /** A named task for the worker thread; [start] queues it there. */
    abstract class BackgroundTask(val name: String) : Runnable {
        fun start() = getWorker().addTask(this)
    }

    abstract class NamedTask(name: String) : BackgroundTask(name)

    /**
     * A task that runs on its own thread named [name]. A request while it runs makes it run once more
     * afterwards, so requests are never lost and the task never runs twice at the same time.
     */
    abstract class LoopingTask(val name: String) : Runnable {
        private val running = AtomicBoolean(false)
        @Volatile
        private var requested = false

        fun post() {
            requested = true
            if (running.compareAndSet(false, true)) {
                Thread({
                    do {
                        while (requested) {
                            requested = false
                            run()
                        }
                        running.set(false)
                    } while (requested && running.compareAndSet(false, true))
                }, name).start()
            }
        }

        fun request() = post()

        fun start() = post()
    }

    abstract class NamedThread(name: String) : LoopingTask(name) {
        fun execute() = post()
    }

    /** Runs the [BackgroundTask]s in the order they are added. */
    class Worker internal constructor() {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "ImgLyWorker").apply { isDaemon = true }
        }

        fun addTask(task: BackgroundTask) {
            executor.execute(task)
        }
    }

    /** A result that one thread hands to another that waits for it. */
    open class MainThreadJob {
        private var latch = CountDownLatch(1)
        @Volatile
        private var result: Any? = null

        fun prepare() {
            latch = CountDownLatch(1)
            result = null
        }

        fun setResult(value: Any?) {
            result = value
            latch.countDown()
        }

        fun awaitResult(): Any? {
            latch.await()
            return result
        }

        fun await(): Any? = awaitResult()
    }

    /** Like [MainThreadJob]: reading [result] waits until it has been set after [reset]. */
    class ResultHolder<T> {
        private val job = MainThreadJob()

        fun reset() = job.prepare()

        @Suppress("UNCHECKED_CAST")
        var result: T?
            get() = job.awaitResult() as T?
            set(value) = job.setResult(value)
    }

    fun interface ResultCallback {
        fun onResult(result: Any?)
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        private val workerInstance by lazy { Worker() }

        @JvmStatic
        fun getWorker(): Worker = workerInstance

        @JvmStatic
        fun getInstance(): Worker = workerInstance

        @JvmStatic
        fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

        @JvmStatic
        fun isUiThread(): Boolean = isMainThread()

        @JvmStatic
        fun thisIsUiThread(): Boolean = isMainThread()

        /** Runs the task now when called on the main thread, else posts it there. */
        @JvmStatic
        fun runOnMainThread(task: Runnable) {
            if (isMainThread()) task.run() else mainHandler.post(task)
        }

        /** Always posts the task, also from the main thread. */
        @JvmStatic
        fun postToMainThread(task: Runnable) {
            mainHandler.post(task)
        }

        @JvmStatic
        fun postTask(task: Runnable) = postToMainThread(task)

        /** Runs [block] on the main thread and waits for its result (inline when on the main thread). */
        @JvmStatic
        fun <T> runOnMainThreadSync(block: () -> T): T {
            if (isMainThread()) return block()
            val job = MainThreadJob()
            mainHandler.post { job.setResult(block()) }
            @Suppress("UNCHECKED_CAST")
            return job.awaitResult() as T
        }

        @JvmStatic
        fun <T> runOnUiThread(block: () -> T): T = runOnMainThreadSync(block)

        private val glLock = Any()
        private var sharedGlThread: GlThread? = null
        private var glRenderUsers = 0

        /** The shared GL thread, made on first use. */
        @JvmStatic
        fun glThread(): GlThread = synchronized(glLock) {
            sharedGlThread ?: GlThread("ImgLyGlThread").also { sharedGlThread = it }
        }

        /** The shared GL thread, or null if there is none. */
        @JvmStatic
        fun getGlThread(): GlThread? = synchronized(glLock) { sharedGlThread }

        /** The GL thread that runs the calling code, if any. */
        @JvmStatic
        fun currentGlThread(): GlThread? = GlThread.current()

        /** A new GL thread for one render target. */
        @JvmStatic
        fun createGlThread(): GlThread = GlThread("ImgLyRenderThread")

        /** Counts a user (an editor activity) of the shared GL thread. */
        @JvmStatic
        fun acquireGlRender() {
            synchronized(glLock) { glRenderUsers++ }
            glThread()
        }

        /** Ends a user of the shared GL thread; the last one terminates it. */
        @JvmStatic
        fun saveReleaseGlRender() = synchronized(glLock) {
            glRenderUsers = (glRenderUsers - 1).coerceAtLeast(0)
            if (glRenderUsers == 0) {
                sharedGlThread?.terminate()
                sharedGlThread = null
            }
        }
    }
}
