/*
 * EXIF policy that loads the source tags straight into the output writer, then deletes each tag in
 * the blacklist, so only unlisted tags reach the output. The tags passed to the constructor form
 * the blacklist; duplicates collapse in the set. The set is parcelled after the base tag map.
 */
package ly.img.android.pesdk.backend.exif.modes;

import exif.ExifWriter;

import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

public class ExifModeBlackListCopy extends ExifMode {
  public static final Creator<ExifModeBlackListCopy> CREATOR = new Creator<ExifModeBlackListCopy>() {
    @Override
    public ExifModeBlackListCopy createFromParcel(Parcel source) {
      return new ExifModeBlackListCopy(source);
    }

    @Override
    public ExifModeBlackListCopy[] newArray(int size) {
      return new ExifModeBlackListCopy[size];
    }
  };
  private HashSet<ExifWriter.ExifTag> blackList = new HashSet<>();

  public ExifModeBlackListCopy(ExifWriter.ExifTag... tags) {
    blackList.addAll(Arrays.asList(tags));
  }

  @Override
  protected void copyTags(ExifWriter output_exif, InputStream bi) throws IOException {
    // Reads into output_exif itself, so the deletions below act on the copy bound for the output.
    output_exif.readExif(bi, 63);

    for (ExifWriter.ExifTag tag : blackList) {
      output_exif.deleteTag(tag);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the base data; the Parcel constructor reads it back in the same order.
    dest.writeSerializable(this.blackList);
  }

  protected ExifModeBlackListCopy(Parcel in) {
    super(in);
    this.blackList = (HashSet<ExifWriter.ExifTag>) in.readSerializable();
  }
}
