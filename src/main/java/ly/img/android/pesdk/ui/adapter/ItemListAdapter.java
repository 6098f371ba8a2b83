package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.DataSourceArrayList;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The adapter of the editor's item lists. Each entry names its row layout and its
 * {@link ItemViewHolder} class; the holder is made by reflection from its (View) constructor.
 * A click on a row selects the entry (if it is selectable) and reports it to the click listener.
 * A {@link DataSourceArrayList} given as data is followed as it changes.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemViewHolder>
        implements DataSourceArrayList.DataSourceListener {

    /** The flavor the rows are laid out for (see AbstractItem.FLAVOR_OPTION_LIST). */
    private static final String DEFAULT_FLAVOR = "FLAVOR_OPTION_LIST";

    private static final Object SELECTION_PAYLOAD = new Object();

    public interface ItemClickListener {
        void onItemClick(DataSourceInterface item);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(DataSourceInterface item);
    }

    private List<? extends DataSourceInterface> data = Collections.emptyList();
    private final List<Integer> viewTypeLayouts = new ArrayList<>();
    private final List<Class> viewTypeHolders = new ArrayList<>();
    private final String flavor;
    private DataSourceInterface selectedItem;
    private ItemClickListener clickListener;
    private OnItemSelectedListener selectedListener;
    private boolean useVerticalLayout = false;
    private RecyclerView recyclerView;

    public ItemListAdapter() {
        this(DEFAULT_FLAVOR);
    }

    public ItemListAdapter(String flavor) {
        this.flavor = flavor;
    }

    public void setData(@Nullable List<? extends DataSourceInterface> newData) {
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) data).removeDataSourceListener(this);
        }
        data = newData != null ? newData : Collections.<DataSourceInterface>emptyList();
        if (data instanceof DataSourceArrayList) {
            ((DataSourceArrayList<?>) data).addDataSourceListener(this);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<DataSourceInterface> getData() {
        return (List<DataSourceInterface>) data;
    }

    public void setOnItemClickListener(@Nullable ItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Marks the entry as selected (null selects none) and redraws the old and the new selected row.
     */
    public void setSelection(@Nullable DataSourceInterface item) {
        DataSourceInterface old = selectedItem;
        selectedItem = item;
        if (old != item) {
            int oldIndex = indexOf(old);
            if (oldIndex >= 0) notifyItemChanged(oldIndex, SELECTION_PAYLOAD);
            int newIndex = indexOf(item);
            if (newIndex >= 0) notifyItemChanged(newIndex, SELECTION_PAYLOAD);
        }
    }

    /**
     * @return the index of the selected entry, -1 if none is selected.
     */
    public int getSelectedIndex() {
        return indexOf(selectedItem);
    }

    public int indexOf(@Nullable DataSourceInterface item) {
        return item == null ? -1 : data.indexOf(item);
    }

    public int getEntityCount() {
        return data.size();
    }

    public DataSourceInterface getEntityAt(int index) {
        return data.get(index);
    }

    /**
     * Binds the entry's row again, e.g. after its content has changed.
     */
    public void invalidateItem(@Nullable DataSourceInterface item) {
        int index = indexOf(item);
        if (index >= 0) {
            item.setDirtyFlag(true);
            notifyItemChanged(index);
        }
    }

    /**
     * Moves an entry of the list to another index.
     */
    @SuppressWarnings("unchecked")
    public void moveItem(int fromIndex, int toIndex) {
        List<DataSourceInterface> list = (List<DataSourceInterface>) data;
        // Not heard as the removal and the insertion a DataSourceArrayList reports: the moved row keeps its holder.
        if (data instanceof DataSourceArrayList) ((DataSourceArrayList<?>) data).removeDataSourceListener(this);
        list.add(toIndex, list.remove(fromIndex));
        if (data instanceof DataSourceArrayList) ((DataSourceArrayList<?>) data).addDataSourceListener(this);
        notifyItemMoved(fromIndex, toIndex);
    }

    /**
     * Scrolls the list this adapter is shown in so that the entry is visible.
     */
    public void scrollToItem(@Nullable DataSourceInterface item) {
        int index = indexOf(item);
        if (recyclerView != null && index >= 0) {
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * Lays out the rows for a vertical (true) or a horizontal list.
     */
    public void setUseVerticalLayout(boolean vertical) {
        if (useVerticalLayout != vertical) {
            useVerticalLayout = vertical;
            notifyDataSetChanged();
        }
    }

    /**
     * @return the view holder as this adapter made it, or the given one if it is none of them.
     */
    public RecyclerView.ViewHolder decorateViewHolder(RecyclerView.ViewHolder viewHolder) {
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        DataSourceInterface item = data.get(position);
        int layout = item.getLayout(flavor);
        Class holderClass = item.getViewHolderClass();
        for (int i = 0; i < viewTypeLayouts.size(); i++) {
            if (viewTypeLayouts.get(i) == layout && viewTypeHolders.get(i) == holderClass) {
                return i;
            }
        }
        viewTypeLayouts.add(layout);
        viewTypeHolders.add(holderClass);
        return viewTypeLayouts.size() - 1;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewTypeLayouts.get(viewType), parent, false);
        try {
            Constructor<?> constructor = viewTypeHolders.get(viewType).getConstructor(View.class);
            ItemViewHolder holder = (ItemViewHolder) constructor.newInstance(view);
            holder.adapter = this;
            return holder;
        } catch (Exception e) {
            throw new RuntimeException("View holder " + viewTypeHolders.get(viewType) + " needs a public (View) constructor", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final DataSourceInterface item = data.get(position);
        holder.adapter = this;
        holder.isInVerticalLayout = useVerticalLayout;
        holder.data = item;
        holder.itemView.setClickable(holder.receiveTouches);
        item.onBind(holder.itemView);
        holder.bindData(item);
        holder.setSelectedState(item == selectedItem);
        item.setDirtyFlag(false);
        holder.loadAsyncData(item);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty() && holder.data == data.get(position) && onlySelection(payloads)) {
            holder.setSelectedState(holder.data == selectedItem);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private static boolean onlySelection(List<Object> payloads) {
        for (Object payload : payloads) {
            if (payload != SELECTION_PAYLOAD) return false;
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        StateHandler stateHandler = holder.getStateHandler();
        if (stateHandler != null) stateHandler.registerListener(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        StateHandler stateHandler = holder.getStateHandler();
        if (stateHandler != null) stateHandler.unregisterListener(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    void dispatchClick(DataSourceInterface item) {
        if (clickListener != null) clickListener.onItemClick(item);
    }

    /** Selects a selectable item; the selection listener hears of every item (the composer's add item is not selectable). */
    void dispatchSelect(DataSourceInterface item) {
        if (item.isSelectable()) setSelection(item);
        if (selectedListener != null) selectedListener.onItemSelected(item);
    }

    // The list's changes, from a DataSourceArrayList given as data.

    @Override
    public void onDataSetChanged(List<?> list) {
        if (list == data) ThreadUtils.runOnMainThread(this::notifyDataSetChanged);
    }

    @Override
    public void onItemChanged(List<?> list, int index) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemChanged(index));
    }

    @Override
    public void onItemAdded(List<?> list, int index) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemInserted(index));
    }

    @Override
    public void onItemRemoved(List<?> list, int index) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemRemoved(index));
    }

    @Override
    public void onItemRangeAdded(List<?> list, int fromIndex, int toIndex) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemRangeInserted(fromIndex, toIndex - fromIndex));
    }

    @Override
    public void onItemRangeRemoved(List<?> list, int fromIndex, int toIndex) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemRangeRemoved(fromIndex, toIndex - fromIndex));
    }

    @Override
    public void onItemRangeChanged(List<?> list, int fromIndex, int toIndex) {
        if (list == data) ThreadUtils.runOnMainThread(() -> notifyItemRangeChanged(fromIndex, toIndex - fromIndex));
    }

    /**
     * The holder of one row. DATA is the entry type, ASYNC what {@link #createAsyncData} makes off
     * the main thread (e.g. a thumbnail) for {@link #bindData(Object, Object)}.
     */
    public abstract static class ItemViewHolder<DATA, ASYNC> extends RecyclerView.ViewHolder {

        protected final float uiDensity;
        @Nullable
        private final StateHandler stateHandler;
        /** False for rows that take no clicks (spacers). */
        protected boolean receiveTouches = true;
        protected boolean isInVerticalLayout = false;
        ItemListAdapter adapter;
        DataSourceInterface data;
        private int asyncGeneration = 0;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            uiDensity = itemView.getResources().getDisplayMetrics().density;
            stateHandler = StateHandler.findInViewContext(itemView.getContext());
        }

        @Nullable
        public StateHandler getStateHandler() {
            return stateHandler;
        }

        protected abstract void bindData(DATA data);

        /**
         * Gets what {@link #createAsyncData} made for data, on the main thread.
         */
        protected void bindData(DATA data, ASYNC asyncData) {
        }

        /**
         * Runs off the main thread; null means there is nothing to bind.
         */
        @Nullable
        protected ASYNC createAsyncData(DATA data) {
            return null;
        }

        public abstract void setSelectedState(boolean selected);

        @SuppressWarnings("unchecked")
        void loadAsyncData(final DataSourceInterface item) {
            final int generation = ++asyncGeneration;
            ThreadUtils.getWorker().addTask(new ThreadUtils.BackgroundTask("ItemListAdapter.createAsyncData") {
                @Override
                public void run() {
                    final ASYNC result = createAsyncData((DATA) item);
                    if (result != null) {
                        ThreadUtils.runOnMainThread(() -> {
                            if (generation == asyncGeneration && data == item) {
                                bindData((DATA) item, result);
                            }
                        });
                    }
                }
            });
        }

        /** Reports the row's entry to the adapter's click listener. */
        public void dispatchOnItemClick() {
            if (adapter != null && data != null) adapter.dispatchClick(data);
        }

        /** Selects the row's entry, if it is selectable. */
        public void dispatchSelection() {
            if (adapter != null && data != null) adapter.dispatchSelect(data);
        }

        /** Binds the row's entry again. */
        public void dispatchInvalidate() {
            if (adapter != null && data != null) adapter.invalidateItem(data);
        }
    }
}
