package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import app.license.AppContextHolder;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Items that are based on this class have an identification string that references their config objects.
 */
public abstract class AbstractIdItem extends AbstractItem {
    /**
     * Never reassigned after construction; equals and hashCode depend on it, so a null id makes
     * either of them throw.
     */
    protected final String itemId;

    /**
     * Construct a new Item without a name and thumbnail
     *
     * @param itemId used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     */
    protected AbstractIdItem(String itemId) {
        this(itemId, (String) null, null);
    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param itemId used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param name   the name which will be display
     */
    protected AbstractIdItem(String itemId, String name) {
        this(itemId, name, null);
    }

    /**
     * Construct a new Item
     *
     * @param itemId      used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param name        the name which will be display
     * @param imageSource a thumbnail source
     */

    protected AbstractIdItem(String itemId, String name, ImageSource imageSource) {
        super(name, imageSource);
        this.itemId = itemId;
    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param itemId         used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param stringResource the name which will be display (String Resource ID)
     */

    protected AbstractIdItem(String itemId, int stringResource) {
        // Resolves the name once at construction through the application context, so it does not
        // follow a later locale change.
        this(itemId, AppContextHolder.getAppContext().getString(stringResource), null);
    }

    /**
     * Construct a new Item
     *
     * @param itemId         used by the {@link ly.img.android.pesdk.linker.ConfigMap} to reference the right config object
     * @param stringResource the name which will be display (String Resource ID)
     * @param imageSource    a thumbnail source
     */

    protected AbstractIdItem(String itemId, int stringResource, ImageSource imageSource) {
        this(itemId, AppContextHolder.getAppContext().getString(stringResource), imageSource);
    }

    protected AbstractIdItem(Parcel in) {
        super(in);
        // Must be read after super(in), matching writeToParcel, which writes the base fields
        // before the id.
        this.itemId = in.readString();
    }

    /**
     * The String ID that connect this item with its config objects.
     *
     * @return the id of the item that led to the Configuration
     */
    public String getId() {
        return itemId;
    }

    /**
     * It will search by the item id
     *
     * @param configMap config map where to search by
     * @return config or null
     */
    public AbstractAsset getAsset(ConfigMap configMap) {
        return configMap.findById(getId());
    }

    /**
     * Two Items are equal if there ids are equal
     *
     * @param o the other object
     * @return if this and the Item are equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so two different item subclasses with the same id are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractIdItem that = (AbstractIdItem) o;

        // Only the id is compared; name and thumbnail play no part in equality.
        return getId().equals(that.getId());

    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads in the same order.
        dest.writeString(this.itemId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
