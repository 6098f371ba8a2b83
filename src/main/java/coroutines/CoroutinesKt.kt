/*
 * Builds a coroutine from a suspend lambda with a receiver, and calls one with a receiver and a
 * parameter, directly on the standard library's continuation classes. createCoroutine returns a
 * continuation that runs the block only when first resumed. callSuspend runs the function at once,
 * and any later result goes through a pass-through wrapper to the caller's completion. The file
 * suppression gives access to these internal classes, and the unchecked casts depend on how
 * suspend lambdas are compiled, with the continuation as an extra last argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Nothing runs until the returned continuation is resumed with Unit, and the block's final value
 * or exception goes to completion.
 */
fun <R, T> (suspend R.() -> T).createCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    // Passes the completion through the coroutine debug-probe hook first, so that both branches
    // below finish into the probed continuation.
    val wrappedCompletion = probeCoroutineCreated(completion)
    // Compiled suspend lambdas extend BaseContinuationImpl, and their create makes a fresh state
    // machine bound to the receiver. Other suspend function objects get a hand-written two-state
    // wrapper instead.
    return if (this is BaseContinuationImpl) {
        create(receiver, wrappedCompletion)
    } else {
        val context = wrappedCompletion.context
        // An empty context needs the restricted base class, which has no interceptor, and any
        // other context uses ContinuationImpl, which keeps the context.
        if (context === EmptyCoroutineContext) {
            object : RestrictedContinuationImpl(wrappedCompletion as Continuation<Any?>) {
                /**
                 * The state is 0 before the block runs, 1 while it is suspended and 2 after
                 * completion. A third resume reaches the else branch.
                 */
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // Rethrows a failure passed to the very first resume, so the block
                            // never starts in that case. The invoke below returns either the
                            // block's value or the suspended marker.
                            result.getOrThrow()
                            (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            // Resumed after the block suspended: the result is the block's value
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        } else {
            // Same state machine as above, but it carries the completion's context so that
            // intercepted() and dispatch can see it.
            object : ContinuationImpl(wrappedCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            // Resumed after the block suspended: the result is the block's value
                            label = 2
                            result.getOrThrow()
                        }
                        else -> throw IllegalStateException("This coroutine had already completed")
                    }
            }
        }
    }
}

// Wraps a completion in a continuation that only passes the result through
private fun <T> Continuation<T>.wrapCompletion(): Continuation<Any?> {
    // Chooses the base class as createCoroutine does: restricted for an empty context,
    // ContinuationImpl otherwise.
    val context = context
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(this as Continuation<Any?>) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    } else {
        object : ContinuationImpl(this as Continuation<Any?>, context) {
            override fun invokeSuspend(result: Result<Any?>): Any? = result.getOrThrow()
        }
    }
}

/**
 * Only ContinuationImpl instances can be wrapped by the context's interceptor, and any other
 * continuation comes back unchanged.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() as Continuation<T>? ?: this

fun <R, P, T> (suspend R.(P) -> T).callSuspend(
    receiver: R,
    param: P,
    completion: Continuation<T>
): Any? {
    // The wrapper gives the function a BaseContinuationImpl to resume, and it hands the result or
    // exception on to the probed completion.
    val wrappedCompletion = probeCoroutineCreated(completion).wrapCompletion()
    // The return value is either the function's direct result or the suspended marker, and in the
    // second case the result arrives later through completion.
    return (this as Function3<R, P, Continuation<T>, Any?>).invoke(receiver, param, wrappedCompletion)
}
