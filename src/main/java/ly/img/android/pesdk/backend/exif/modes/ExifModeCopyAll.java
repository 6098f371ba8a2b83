/*
 * EXIF policy that reads the source tags straight into the output writer with the same readExif
 * call the blacklist mode uses, and keeps everything it loads. It has no fields of its own, so
 * parcelling covers only the base tag map.
 */
package ly.img.android.pesdk.backend.exif.modes;

import exif.ExifWriter;

import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;

public class ExifModeCopyAll extends ExifMode {
  public static final Creator<ExifModeCopyAll> CREATOR = new Creator<ExifModeCopyAll>() {
    @Override
    public ExifModeCopyAll createFromParcel(Parcel source) {
      return new ExifModeCopyAll(source);
    }

    @Override
    public ExifModeCopyAll[] newArray(int size) {
      return new ExifModeCopyAll[size];
    }
  };

  public ExifModeCopyAll() {
  }

  @Override
  protected void copyTags(ExifWriter output_exif, InputStream bi) throws IOException {
    output_exif.readExif(bi, 63);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  protected ExifModeCopyAll(Parcel in) {
    super(in);
  }
}
