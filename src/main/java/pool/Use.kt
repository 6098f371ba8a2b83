package pool

import render.PooledRect

/** Runs [block] with the request and gives it back to its pool afterwards. */
inline fun <R> PooledRect.use(block: (PooledRect) -> R): R = try {
    block(this)
} finally {
    recycle()
}
