/*
 * A spacer item that takes no touches and shows no selection. On bind it sizes its view to the
 * SpaceItem's space along the list axis and fills the cross axis.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.panels.item.SpaceItem;

@Keep
public class SpaceFillViewHolder extends ItemListAdapter.ItemViewHolder {

    @Keep
    public SpaceFillViewHolder(@NonNull View view) {
        super(view);
        receiveTouches = false;
    }

    @Override
    protected void bindData(Object data) {
        bindData((SpaceItem) data);
    }

    @Override
    public void setSelectedState(boolean isSelected) {

    }

    protected void bindData(SpaceItem data) {
        int space = data.getSpace();

        // In a vertical list the space is the height; otherwise it is the width.
        if (isInVerticalLayout) {
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space));
        } else {
            this.itemView.setLayoutParams(new RelativeLayout.LayoutParams(space, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

}
