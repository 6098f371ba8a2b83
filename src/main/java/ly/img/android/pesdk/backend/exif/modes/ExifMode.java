/*
 * Base for EXIF copy policies. Each subclass decides in copyTags which source tags are loaded into
 * a new ExifWriter. writeExif then lays the explicitly put tag values over those tags and writes
 * the merged EXIF with the image. Subclasses parcel their own fields after the base tag map, so
 * each Parcel constructor must read in the same order that writeToParcel writes.
 */
package ly.img.android.pesdk.backend.exif.modes;

import exif.ExifWriter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class ExifMode implements Parcelable {
  /**
   * Tag values forced onto the output; a later putTag for the same tag replaces the earlier value.
   */
  private HashMap<ExifWriter.ExifTag, Object> tagValues = new HashMap<>();

  public ExifMode() {
  }


  public void putTag(ExifWriter.ExifTag tag, Object object) {
    tagValues.put(tag, object);
  }

  /**
   * input is the EXIF source; output is the image whose data goes to os together with the merged
   * EXIF. rewriteOutputTwice selects rewriteExif instead of writeExif. IOExceptions are only
   * printed, so the caller gets no failure signal.
   */
  public void writeExif(InputStream input, InputStream output, OutputStream os, boolean rewriteOutputTwice) {
    ExifWriter output_exif = new ExifWriter();

    try {
      BufferedInputStream bi = new BufferedInputStream(input);
      // The Integer.MAX_VALUE mark lets reset rewind however far copyTags reads.
      bi.mark(Integer.MAX_VALUE);
      copyTags(output_exif, bi);
      bi.reset();

      // Applied after copying, so explicit values win over tags copied from the source.
      for (Map.Entry<ExifWriter.ExifTag, Object> entry : tagValues.entrySet()) {
        output_exif.setTagValue(entry.getKey(), entry.getValue());
      }

      if (rewriteOutputTwice) {
        output_exif.rewriteExif(output, os);
      } else {
        output_exif.writeExif(output, os);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  protected abstract void copyTags(ExifWriter output_exif, InputStream bi) throws IOException;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this.tagValues);
  }

  protected ExifMode(Parcel in) {
    // Reads the map that writeToParcel wrote first.
    this.tagValues = (HashMap<ExifWriter.ExifTag, Object>) in.readSerializable();
  }

}
