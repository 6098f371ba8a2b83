package ly.img.android.pesdk.ui.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * An entry of an {@link ItemListAdapter}: it names the row layout (per list flavor) and the
 * {@link ItemListAdapter.ItemViewHolder} class that binds it.
 */
public interface DataSourceInterface extends Parcelable {

    int getLayout(String flavor);

    Class getViewHolderClass();

    void onBind(View itemView);

    boolean isDirty();

    void setDirtyFlag(boolean dirty);

    boolean isSelectable();
}
