/*
 * EXIF policy that reads the source into a separate ExifWriter and copies over only the tags named
 * at construction, leaving all others out of the output. The whitelist set is parcelled after the
 * base tag map and read back in the same order.
 */
package ly.img.android.pesdk.backend.exif.modes;

import exif.ExifWriter;

import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class ExifModeWhiteListCopy extends ExifMode {
  public static final Creator<ExifModeWhiteListCopy> CREATOR = new Creator<ExifModeWhiteListCopy>() {
    @Override
    public ExifModeWhiteListCopy createFromParcel(Parcel source) {
      return new ExifModeWhiteListCopy(source);
    }

    @Override
    public ExifModeWhiteListCopy[] newArray(int size) {
      return new ExifModeWhiteListCopy[size];
    }
  };
  private HashSet<ExifWriter.ExifTag> whiteList = new HashSet<>();

  public ExifModeWhiteListCopy(ExifWriter.ExifTag... tags) {
    whiteList.addAll(Arrays.asList(tags));
  }

  @Override
  protected void copyTags(ExifWriter output_exif, InputStream bi) throws IOException {
    // A separate reader keeps unlisted tags out of output_exif.
    ExifWriter input_exif = new ExifWriter();
    input_exif.readExif(bi, 63);

    for (ExifWriter.ExifTag tag : whiteList) {
      output_exif.setTag(input_exif.getTag(tag));
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeSerializable(this.whiteList);
  }

  protected ExifModeWhiteListCopy(Parcel in) {
    super(in);
    this.whiteList = (HashSet<ExifWriter.ExifTag>) in.readSerializable();
  }
}
