/*
 * Shows a grid of GIF stickers: trending GIFs while the search field is blank, and search results
 * for its text otherwise. onViewCreated reads the key, rating, language and grid shape from the
 * settings state, then wires up the text listener, a load-state observer and the clear button. The
 * final setText fires the text listener, which starts the first Pager, and later edits hand new
 * PagingData to the same adapter. The current query is kept in the settings' session value and
 * read back when the view is built.
 */
package giphy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.GiphyApi
import giphy.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ImgLyActivity
import sticker.StickerFragment

class GiphyPickerFragment : StickerFragment() {

    /**
     * Assigned in onViewCreated before any listener or coroutine that uses it is set up; reading
     * it earlier throws.
     */
    lateinit var adapter: GiphyStickerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.imgly_fragment_sticker_giphy_picker, container, false)

    override fun onSetup() {
        // Blanks the stored query; an empty stored value leaves the field empty, which loads
        // trending.
        storeQuery("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val errorLayout: LinearLayout = view.findViewById(R.id.layout_error)
        val clearButton: Button = view.findViewById(R.id.clear_button)
        val emptyLayout: LinearLayout = view.findViewById(R.id.layout_empty)
        val emptyText: TextView = view.findViewById(R.id.imgly_empty_text)

        // If the state handler cannot supply the settings, this becomes null and the values below
        // take their defaults: an empty key, a null rating and language, ratio 1 and five columns.
        val giphySettings: GiphySettings? = try {
            StateHandler.from(activity).getState(GiphySettings::class.java)
        } catch (e: StateHandler.StateHandlerException) {
            null
        }

        val key: String = giphySettings?.apiKey ?: ""
        val rating: String? = giphySettings?.rating
        val language: String? = giphySettings?.language
        val fixedRatio: Float = giphySettings?.internalGridCellRatio ?: 1f
        val columnCount: Int = giphySettings?.internalGridColumnCount ?: 5

        adapter = GiphyStickerAdapter(listener, fixedRatio)

        recyclerView.layoutManager = GridLayoutManager(context, columnCount)
        recyclerView.adapter = adapter

        // Without a key, no text listener is attached and no Pager is built, so the grid stays
        // empty after the toast.
        if (key.isEmpty()) {
            Toast.makeText(
                context,
                getString(R.string.imgly_giphy_giphy_auth_key_missing_toast),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val searchText: EditText = view.findViewById(R.id.imgly_search_giphy)

        var searchThread: Job? = null

        searchText.doAfterTextChanged {
            // Whitespace-only text counts as blank, but a non-blank query is stored and sent
            // untrimmed.
            if (it.toString().trim().isEmpty()) {
                // If there is no search text, show trending
                restartSearch(key, rating, language)
                storeQuery("") // reset saved query
                searchThread?.cancel() // prevent search query from being loaded
            } else {
                // start a new search thread
                searchThread?.cancel()
                val searchQuery = it.toString()
                storeQuery(searchQuery)
                // Each keystroke cancels the previous job, so a query only reaches the network
                // after 500 ms with no further edits; typing "cat" quickly issues a single search
                // for "cat".
                searchThread = lifecycleScope.launch {
                    // debounce typing before querying
                    delay(500)
                    Pager(
                        config = PagingConfig(
                            pageSize = 20,
                            enablePlaceholders = false
                        ), initialKey = null
                    ) {
                        GiphyLanguagePagingSource(
                            endpoints = GiphyApi.endpoints(),
                            query = searchQuery,
                            key = key,
                            language = language,
                            rating = rating
                        )
                    }.flow.collectLatest {
                        // collectLatest drops this submission when the Pager emits newer
                        // PagingData, and cancelling searchThread stops it too.
                        adapter.submitData(it)
                    }
                }
            }
        }

        // listen to state changes
        lifecycleScope.launch {
            // The empty view shows only after a finished refresh whose list ended with no
            // items.
            adapter.loadStateFlow.collectLatest { state ->
                val showEmpty: Boolean =
                    state.refresh is LoadState.NotLoading &&
                        state.append.endOfPaginationReached && adapter.itemCount < 1
                emptyLayout.visibility = if (showEmpty) View.VISIBLE else View.GONE
                // The message is rebuilt on every load-state change from the field's current text,
                // not from the query that produced the list.
                emptyText.text = getString(
                    R.string.imgly_giphy_search_no_results,
                    searchText.text.toString()
                )
                // Only failures while appending later pages show the error layout; a failed first
                // load (refresh) leaves it hidden.
                if (state.append is LoadState.Error) {
                    errorLayout.visibility = View.VISIBLE
                } else {
                    errorLayout.visibility = View.GONE
                }
            }
        }
        clearButton.setOnClickListener {
            // Reloads the adapter's current paging source; since both sources return a null
            // refresh key, it restarts from the first page.
            adapter.refresh()
        }
        // Must come after the listener is registered: setText fires doAfterTextChanged, which
        // performs the first load for the stored query or trending.
        searchText.setText(getStoredQuery())
    }

    private fun getStoredQuery(): String {
        // Casts the host to ImgLyActivity, so this throws ClassCastException in any other
        // activity, unlike the guarded lookup in onViewCreated.
        return (activity as ImgLyActivity).stateHandler
            .getState(GiphySettings::class).sessionValue
    }

    private fun storeQuery(query: String) {
        (activity as ImgLyActivity).stateHandler
            .getState(GiphySettings::class).sessionValue = query
    }

    private fun restartSearch(key: String, rating: String?, language: String?) {
        // The launched job is not kept, so only cancellation of lifecycleScope stops this trending
        // collector.
        lifecycleScope.launch {
            Pager(
                config = PagingConfig(
                    pageSize = 20,
                    enablePlaceholders = false
                ), initialKey = null
            ) {
                GiphyPagingSource(
                    giphyEndpoints = GiphyApi.endpoints(),
                    key = key,
                    rating = rating,
                    language = language
                )
            }.flow.collectLatest { data ->
                adapter.submitData(data)
            }
        }
    }

    companion object
}
