/*
 * Option item for one of five focus modes, numbered 0 to 4. The mode number goes to the parent as
 * the first constructor argument. Three parallel switches map that number to the name resource,
 * the thumbnail resource and the FocusSettings.MODE value, so all three must keep the same
 * numbering. Any other number throws a RuntimeException.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import itemres.ItemLayout;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.FocusSettings;

import focusres.FocusNames;
import focusres.FocusThumbnails;

/**
 * Option item for a focus mode.
 */
public class FocusOption extends OptionItem {

    public FocusOption(int mode) {
        // The static lookups run before the parent constructor, so an unsupported mode fails here
        // before the item exists. Example: mode 2 gives the MIRRORED name and thumbnail, and
        // getFocusType then maps id 2 to MODE.MIRRORED.
        super(mode, getNameResId(mode), ImageSource.create(getThumbnailResId(mode)));
    }

    @Override
    public int getLayout() {
        return ItemLayout.FOCUS_OPTION;
    }


    public FocusSettings.MODE getFocusType() {
        switch (getId()) {
            case 0:
                return FocusSettings.MODE.NO_FOCUS;
            case 1:
                return FocusSettings.MODE.RADIAL;
            case 2:
                return FocusSettings.MODE.MIRRORED;
            case 3:
                return FocusSettings.MODE.LINEAR;
            case 4:
                return FocusSettings.MODE.GAUSSIAN;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    static int getNameResId(int mode) {
        switch (mode) {
            case 0:
                return FocusNames.NO_FOCUS;
            case 1:
                return FocusNames.RADIAL;
            case 2:
                return FocusNames.MIRRORED;
            case 3:
                return FocusNames.LINEAR;
            case 4:
                return FocusNames.GAUSSIAN;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    public static int getThumbnailResId(int mode) {
        switch (mode) {
            case 0:
                return FocusThumbnails.NO_FOCUS;
            case 1:
                return FocusThumbnails.RADIAL;
            case 2:
                return FocusThumbnails.MIRRORED;
            case 3:
                return FocusThumbnails.LINEAR;
            case 4:
                return FocusThumbnails.GAUSSIAN;
            default:
                throw new RuntimeException("Unsupported focus mode.");
        }
    }

    @Override
    public boolean hasStaticThumbnail() {
        // Returns true without looking at the thumbnail source; the constructor sets a thumbnail
        // for each accepted mode.
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }


    protected FocusOption(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FocusOption> CREATOR = new Parcelable.Creator<FocusOption>() {
        public FocusOption createFromParcel(Parcel source) {return new FocusOption(source);}

        public FocusOption[] newArray(int size) {return new FocusOption[size];}
    };
}
