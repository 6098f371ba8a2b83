package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * This Item will be use for item that should only be used as a list adapter item.<br>
 * It writes nothing to a parcel.
 */
public abstract class AbstractSpecialItem extends AbstractItem {
    /**
     * Writes nothing, so such items cannot be restored from a parcel and belong only in live
     * adapter lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
