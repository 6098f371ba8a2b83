package inflation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates a layout for a parent and hands the view to a listener, which adds it (the calls of
 * androidx's AsyncLayoutInflater; here the view is made at once, on the calling thread).
 */
class ViewInflater(context: Context) {

    fun interface InflateListener {
        fun onInflateFinished(view: View, @LayoutRes layoutResId: Int, parent: ViewGroup?)
    }

    private val inflater = LayoutInflater.from(context)

    fun inflate(@LayoutRes layoutResId: Int, parent: ViewGroup?, listener: InflateListener) {
        listener.onInflateFinished(inflater.inflate(layoutResId, parent, false), layoutResId, parent)
    }
}
