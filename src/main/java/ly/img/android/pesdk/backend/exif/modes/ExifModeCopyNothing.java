/*
 * EXIF policy that copies no source tags, so the output carries only the tags put explicitly on
 * the mode. It has no state of its own, and parcelling covers only the base tag map.
 */
package ly.img.android.pesdk.backend.exif.modes;

import exif.ExifWriter;

import android.os.Parcel;

import java.io.InputStream;

public class ExifModeCopyNothing extends ExifMode {
  public static final Creator<ExifModeCopyNothing> CREATOR = new Creator<ExifModeCopyNothing>() {
    @Override
    public ExifModeCopyNothing createFromParcel(Parcel source) {
      return new ExifModeCopyNothing(source);
    }

    @Override
    public ExifModeCopyNothing[] newArray(int size) {
      return new ExifModeCopyNothing[size];
    }
  };

  public ExifModeCopyNothing() {
  }

  /**
   * Leaves the stream untouched; the mark and reset in writeExif still work.
   */
  @Override
  protected void copyTags(ExifWriter output_exif, InputStream bi) {

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected ExifModeCopyNothing(Parcel in) {
    super(in);
  }
}
