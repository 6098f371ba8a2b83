package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import androidx.annotation.NonNull;

import app.license.AppContextHolder;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * This Item class will be the main representation of an adapter item
 */
public abstract class AbstractItem implements DataSourceInterface {

    /**
     * To make items adaptive you could adding a different layout for the flavor "FLAVOR_OPTION_LIST"
     */
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";

    /**
     * To make items adaptive you could adding a different layout for the flavor "FLAVOR_OPTION_LIST_FOLDER_SUBITEM"
     */
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";

    /**
     * To make items adaptive you could adding a different layout for the flavor "FLAVOR_QUICK_OPTION_LIST"
     */
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";

    /**
     * To make items adaptive you could adding a different layout for the flavor "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM"
     */
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";

    /**
     * Thumbnail size for -1 will return the original thumbnail
     */
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;
    /**
     * the source of the thumbnail
     */
    private ImageSource thumbnailSource;
    /**
     * The name of the Item which will be displayed
     */
    private String name;

    /**
     * Starts true, so a freshly built item is treated as needing a bind until the flag is cleared.
     */
    protected boolean isDirty = true;

    /**
     * Construct a new Item without a name and thumbnail
     */
    protected AbstractItem() {

    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param name the name which will be display
     */

    protected AbstractItem(String name) {
        this(name, null);
    }

    /**
     * Construct a new Item without a thumbnail
     *
     * @param stringResource the name which will be display (String Resource ID)
     */

    protected AbstractItem(int stringResource) {
        // Name is looked up once here; changing resources later does not update it.
        this(AppContextHolder.getAppContext().getString(stringResource), null);
    }

    /**
     * Construct a new Item
     *
     * @param stringResource the name which will be display (String Resource ID)
     * @param imageSource    a thumbnail source
     */
    protected AbstractItem(int stringResource, ImageSource imageSource) {
        this(AppContextHolder.getAppContext().getString(stringResource), imageSource);
    }

    /**
     * Construct a new Item
     *
     * @param name        the name which will be display
     * @param imageSource a thumbnail source
     */

    protected AbstractItem(String name, ImageSource imageSource) {
        this.name = name;
        this.thumbnailSource = imageSource;
    }

    protected AbstractItem(Parcel in) {
        this.name = in.readString();
        // Read order is name, then thumbnail, matching writeToParcel; subclasses append their
        // fields after these.
        this.thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    /**
     * @param name this will set the display name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set the source of the thumbnail that will be displayed.
     *
     * @see ImageSource
     */
    public void setThumbnailSource(@NonNull ImageSource thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    /**
     * Returns an Bitmap Object for that item
     *
     * @return a Thumbnail or null
     */
    public Bitmap getThumbnailBitmap() {
        // Passes -1, which asks the source for the thumbnail at its original size.
        return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
    }

    /**
     * Returns an Bitmap Object for that item
     *
     * @param maxSize the max size of the thumbnail
     * @return a Thumbnail or null
     */
    public Bitmap getThumbnailBitmap(int maxSize) {
        return loadThumbnailBitmap(maxSize);
    }

    @Override
    public int getLayout(String flavor) {
        // Ignores the flavor; subclasses override this to give flavor-specific layouts.
        return getLayout();
    }

    @Override
    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    public abstract int getLayout();

    /**
     * Returns true when a thumbnail source is set
     *
     * @return if a thumbnail source is set
     */
    public boolean hasStaticThumbnail() {
        return thumbnailSource != null;
    }

    /**
     * @return true if a thumbnail source is set
     */
    public boolean hasThumbnail() {
        return thumbnailSource != null;
    }

    /**
     * Returns the android resource id of the thumbnail
     *
     * @return the resource id of the thumbnail source or 0 if no thumbnail source is set
     * @see ImageSource#create(int)
     */
    public int getThumbnailResId() {
        return thumbnailSource != null ? thumbnailSource.getResourceId() : 0;
    }

    /**
     * Returns the ImageSourceObject
     *
     * @return the {@link ImageSource} object
     */
    public ImageSource getThumbnailSource() {
        // getThumbnailResId returns 0 whenever thumbnailSource is null, so with the base
        // implementation this branch never creates a source; it only matters if a subclass
        // overrides getThumbnailResId.
        if (thumbnailSource == null && getThumbnailResId() != 0) {
            thumbnailSource = ImageSource.create(getThumbnailResId());
        }

        return thumbnailSource;
    }

    /**
     * Is called when the item is bound to a view.
     *
     * @param itemView The view that will be bind
     */
    @Override
    public void onBind(View itemView) {

    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void setDirtyFlag(boolean dirty) {
        isDirty = dirty;
    }

    private Bitmap loadThumbnailBitmap(int maxSize) {
        // Same maxSize for width and height; returns null when no source is set.
        return thumbnailSource != null ? thumbnailSource.getBitmap(maxSize, maxSize, false) : null;
    }

    /**
     * Check if the clicked (ripple effect) will work on the view
     *
     * @return if the clicked will work. by default it is true
     */
    public boolean isClickable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here defines the parcel layout that the Parcel constructor reads back.
        dest.writeString(this.name);
        dest.writeParcelable(this.thumbnailSource, flags);
    }
}
