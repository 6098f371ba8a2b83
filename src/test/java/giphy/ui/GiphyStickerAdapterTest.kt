/*
 * Checks that tapping a row of GiphyStickerAdapter hands the listener an ImageSource built from
 * that GIF's original URL. The adapter is placed in a measured RecyclerView, so real view holders
 * exist to click.
 */
package giphy.ui

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.giphy.data.Images
import ly.img.android.pesdk.giphy.data.Original
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sticker.StickerListener

@RunWith(RobolectricTestRunner::class)
class GiphyStickerAdapterTest {
    /**
     * A Data item whose only set field is the original image URL, built from the id.
     */
    private fun gif(id: String) = Data(id, Images(null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, Original(null, null, null, null, null, null, "http://127.0.0.1/$id.gif", null, null, null),
        null, null, null, null, null, null))

    @Test
    fun aTappedGifReachesTheStickerListenerWithItsOriginalUrl() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Collects every source the listener is handed, so the test can check that exactly one
        // arrives.
        val picked = mutableListOf<ImageSource>()
        val adapter = GiphyStickerAdapter(object : StickerListener {
            override fun onSourceChanged(stickerSource: ImageSource) {
                picked += stickerSource
            }
        }, 1f)
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)
        adapter.submitData(activity.lifecycle, PagingData.from(listOf(gif("a"), gif("b"))))
        // Idling the main looper lets the submitted PagingData reach the adapter.
        shadowOf(Looper.getMainLooper()).idle()
        // Measuring and laying out the list creates the view holders that are clicked below.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // Only the tapped second item arrives, carrying its original URL.
        assertEquals(listOf("http://127.0.0.1/b.gif"), picked.map { it.uri.toString() })
    }
}
