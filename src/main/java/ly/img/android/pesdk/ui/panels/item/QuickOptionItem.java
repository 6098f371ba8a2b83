/*
 * Names a quick-bar action by its int id, with a string-resource label and an icon. Everything
 * else comes from OptionItem, including not being selectable and the parcel layout.
 * TextDesignQuickOption builds on it and derives the label and icon from the id.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * An action of a tool's quick option bar (e.g. add, delete).
 */
public class QuickOptionItem extends OptionItem {

    public QuickOptionItem(int id, int nameRes, ImageSource icon) {
        super(id, nameRes, icon);
    }

    protected QuickOptionItem(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<QuickOptionItem> CREATOR = new Parcelable.Creator<QuickOptionItem>() {
        @Override
        public QuickOptionItem createFromParcel(Parcel in) {
            return new QuickOptionItem(in);
        }

        @Override
        public QuickOptionItem[] newArray(int size) {
            return new QuickOptionItem[size];
        }
    };
}
