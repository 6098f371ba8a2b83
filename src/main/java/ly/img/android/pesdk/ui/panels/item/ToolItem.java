/*
 * A main-menu entry whose id is the tool id, which getToolId returns through getId. Its row always
 * uses the tool list item layout, and isSelectable always returns false. It adds no fields, so
 * parcelling is left entirely to the parent.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An entry of the main menu: a click opens the tool of its id.
 */
public class ToolItem extends AbstractIdItem {

    public ToolItem(String toolId, int nameRes, ImageSource icon) {
        super(toolId, nameRes, icon);
    }

    protected ToolItem(Parcel in) {
        super(in);
    }

    public String getToolId() {
        return getId();
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_tool;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public static final Parcelable.Creator<ToolItem> CREATOR = new Parcelable.Creator<ToolItem>() {
        @Override
        public ToolItem createFromParcel(Parcel in) {
            return new ToolItem(in);
        }

        @Override
        public ToolItem[] newArray(int size) {
            return new ToolItem[size];
        }
    };
}
