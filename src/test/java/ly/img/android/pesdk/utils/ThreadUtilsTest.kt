/*
 * Checks two helpers in ThreadUtils. runOnMainThreadSync returns the block's result from the main
 * thread, whether it is called on that thread or from a worker that waits for it. A LoopingTask
 * posted again while it runs runs exactly once more.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {

    @Test
    fun runOnMainThreadSyncHandsTheResultToAWaitingThread() {
        // The test itself runs on the main looper's thread, so the block runs there and its result
        // comes back directly.
        assertEquals(Thread.currentThread(), ThreadUtils.runOnMainThreadSync { Thread.currentThread() })

        val result = AtomicReference<Thread>()
        val worker = thread { result.set(ThreadUtils.runOnMainThreadSync { Thread.currentThread() }) }
        // The worker's block is queued on the main looper, so this loop keeps idling the looper
        // and polls the worker every 5 ms until it finishes.
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(5)
        }
        assertSame(Looper.getMainLooper().thread, result.get())
    }

    @Test
    fun loopingTaskRunsAgainWhenRequestedWhileRunning() {
        val started = CountDownLatch(1)
        val release = CountDownLatch(1)
        // Counts finished runs; two are expected.
        val done = CountDownLatch(2)
        val runs = Collections.synchronizedList(ArrayList<Int>())
        val task = object : ThreadUtils.LoopingTask("test") {
            override fun run() {
                runs.add(runs.size)
                started.countDown()
                release.await(5, TimeUnit.SECONDS)
                done.countDown()
            }
        }
        task.post()
        started.await(5, TimeUnit.SECONDS)
        // Both of these posts arrive while the first run is blocked on release; the expected runs
        // list shows they lead to one further run, not two.
        task.post()
        task.post()
        release.countDown()
        done.await(5, TimeUnit.SECONDS)
        // Gives an unwanted third run time to show up before the list is checked.
        Thread.sleep(50)
        assertEquals(listOf(0, 1), runs)
    }
}
