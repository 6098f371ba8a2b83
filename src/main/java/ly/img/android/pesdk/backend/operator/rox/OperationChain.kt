/*
 * Builds two linked pipelines of RoxOperation objects from lists of operation classes, one for
 * preview and one for export, and renders either one from its head. Each class gets a single
 * instance, which is bound to the state handler and given this chain as its callback, so both
 * pipelines can share the same object. setOperations or setExportOperations must run before
 * render. Dirty notifications from any operation go to the one listener, and release frees GL
 * resources on the GL thread.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlContextBase
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

class OperationChain(
  private val stateHandler: StateHandler,
  private val headlessRendered: Boolean
) : GlContextBase(), RoxOperation.OperationCallback {

  /**
   * Holds one instance per class in insertion order, reused by both pipelines and across
   * reassignments, so operation state and caches outlive setOperations calls.
   */
  private val operationsByClass = linkedMapOf<Class<*>, RoxOperation>()

  private var firstOperation: RoxOperation? = null
  private var firstExportOperation: RoxOperation? = null

  /**
   * Appends at the tail and keeps the existing head: with A->B, appending C clears C's link, sets
   * B.next to C, and the head stays A; on an empty pipeline the operation becomes the head.
   */
  private fun appendOperation(operation: RoxOperation, export: Boolean) {
    var first = operation
    if (export) {
      operation.nextExportOperation = null
      firstExportOperation?.also {
        it.lastAtExport().nextExportOperation = first
        first = it
      }
      firstExportOperation = first
    } else {
      operation.nextOperation = null
      firstOperation?.also {
        it.last().nextOperation = first
        first = it
      }
      firstOperation = first
    }
  }

  /**
   * The class must have a no-argument constructor for newInstance, and a new instance is
   * registered with the state handler before it is stored.
   */
  private fun getOrCreateOperation(operationClass: Class<*>): RoxOperation {
    val nullable = operationsByClass[operationClass]

    nullable?.also {
      return it
    }

    val operation = (operationClass.newInstance() as RoxOperation)
    operation.stateHandler = stateHandler
    operation.setCallback(this)
    operation.isHeadlessRendered = headlessRendered

    stateHandler.addStateBindable(operation)
    operationsByClass[operationClass] = operation
    return operation
  }

  private fun releaseGlContexts() {
    operationsByClass.values.forEach(RoxOperation::releaseGlContext)
  }

  /**
   * Clearing the head first rebuilds the pipeline in the given order, and each appended
   * operation's forward link is reset inside appendOperation.
   */
  private fun assignOperations(operations: Array<out Class<*>>, export: Boolean) {
    if (export) {
      firstExportOperation = null
    } else {
      firstOperation = null
    }
    operations.forEach {
      appendOperation(getOrCreateOperation(it), export)
    }
  }

  /**
   * Every cached operation is a state bindable, so each one is registered again after a rebind.
   */
  override fun onRebound() {
    super.onRebound()
    operationsByClass
        .entries
        .forEach { bindRecord ->
          stateHandler.addStateBindable(bindRecord.value)
        }
  }

  private var listener: OperatorListener? = null

  override fun onOperationDirty(operation: RoxOperation) {
    listener?.onChanged()
  }

  interface OperatorListener {
    fun onChanged()
  }

  fun setListener(listener: OperatorListener?) {
    this.listener = listener
  }

  fun setExportOperations(vararg operations: Class<*>) {
    assignOperations(operations, true)
  }

  fun setOperations(vararg operations: Class<*>) {
    assignOperations(operations, false)
  }

  /**
   * GL contexts are released on the GL thread, directly or by posting, and nothing is posted if no
   * GL thread exists; the release callbacks and unbinding below run at once on the calling thread,
   * possibly before the posted release.
   */
  override fun onRelease() {
    if (Thread.currentThread() is GlThread) {
      releaseGlContexts()
    } else {
      ThreadUtils.getGlThread()?.post(Runnable {
        releaseGlContexts()
      })
    }

    operationsByClass.values.forEach {
      it.onOperatorReleased()
      stateHandler.removeStateBindable(it)
    }
  }

  /**
   * The safe call yields null when the chosen head is missing, which makes the elvis throw;
   * otherwise the head jumps to its tail and pulls data back through its predecessors.
   */
  fun render(preview: Boolean) {
    if (preview) {
      firstOperation?.render(true)
    } else {
      firstExportOperation?.render(false)
    } ?: throw RuntimeException("Operator can't render, because it has no Operations")
  }

}
