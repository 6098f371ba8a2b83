package exif;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.EnumMap;

/**
 * Reads the EXIF tags of a JPEG and writes a set of tags into another JPEG (on
 * {@link ExifInterface}). The tags the writer holds are the output's tags: writing replaces the
 * output's own.
 */
public class ExifWriter {

  /** The EXIF tags that are copied between images, by their EXIF names. */
  public enum ExifTag implements Serializable {
    ARTIST("Artist"),
    BITS_PER_SAMPLE("BitsPerSample"),
    COMPRESSION("Compression"),
    COPYRIGHT("Copyright"),
    DATETIME("DateTime"),
    IMAGE_DESCRIPTION("ImageDescription"),
    IMAGE_LENGTH("ImageLength"),
    IMAGE_WIDTH("ImageWidth"),
    MAKE("Make"),
    MODEL("Model"),
    ORIENTATION("Orientation"),
    PHOTOMETRIC_INTERPRETATION("PhotometricInterpretation"),
    PLANAR_CONFIGURATION("PlanarConfiguration"),
    PRIMARY_CHROMATICITIES("PrimaryChromaticities"),
    REFERENCE_BLACK_WHITE("ReferenceBlackWhite"),
    RESOLUTION_UNIT("ResolutionUnit"),
    SAMPLES_PER_PIXEL("SamplesPerPixel"),
    SOFTWARE("Software"),
    TRANSFER_FUNCTION("TransferFunction"),
    WHITE_POINT("WhitePoint"),
    X_RESOLUTION("XResolution"),
    Y_CB_CR_COEFFICIENTS("YCbCrCoefficients"),
    Y_CB_CR_POSITIONING("YCbCrPositioning"),
    Y_CB_CR_SUB_SAMPLING("YCbCrSubSampling"),
    Y_RESOLUTION("YResolution"),
    APERTURE_VALUE("ApertureValue"),
    BRIGHTNESS_VALUE("BrightnessValue"),
    CFA_PATTERN("CFAPattern"),
    COLOR_SPACE("ColorSpace"),
    COMPONENTS_CONFIGURATION("ComponentsConfiguration"),
    COMPRESSED_BITS_PER_PIXEL("CompressedBitsPerPixel"),
    CONTRAST("Contrast"),
    CUSTOM_RENDERED("CustomRendered"),
    DATETIME_DIGITIZED("DateTimeDigitized"),
    DATETIME_ORIGINAL("DateTimeOriginal"),
    DEVICE_SETTING_DESCRIPTION("DeviceSettingDescription"),
    DIGITAL_ZOOM_RATIO("DigitalZoomRatio"),
    EXIF_VERSION("ExifVersion"),
    EXPOSURE_BIAS_VALUE("ExposureBiasValue"),
    EXPOSURE_INDEX("ExposureIndex"),
    EXPOSURE_MODE("ExposureMode"),
    EXPOSURE_PROGRAM("ExposureProgram"),
    EXPOSURE_TIME("ExposureTime"),
    F_NUMBER("FNumber"),
    FILE_SOURCE("FileSource"),
    FLASH("Flash"),
    FLASH_ENERGY("FlashEnergy"),
    FLASHPIX_VERSION("FlashpixVersion"),
    FOCAL_LENGTH("FocalLength"),
    FOCAL_LENGTH_IN_35MM_FILM("FocalLengthIn35mmFilm"),
    FOCAL_PLANE_RESOLUTION_UNIT("FocalPlaneResolutionUnit"),
    FOCAL_PLANE_X_RESOLUTION("FocalPlaneXResolution"),
    FOCAL_PLANE_Y_RESOLUTION("FocalPlaneYResolution"),
    GAIN_CONTROL("GainControl"),
    ISO_SPEED_RATINGS("ISOSpeedRatings"),
    IMAGE_UNIQUE_ID("ImageUniqueID"),
    LIGHT_SOURCE("LightSource"),
    MAKER_NOTE("MakerNote"),
    MAX_APERTURE_VALUE("MaxApertureValue"),
    METERING_MODE("MeteringMode"),
    OECF("OECF"),
    OFFSET_TIME("OffsetTime"),
    OFFSET_TIME_ORIGINAL("OffsetTimeOriginal"),
    OFFSET_TIME_DIGITIZED("OffsetTimeDigitized"),
    PIXEL_X_DIMENSION("PixelXDimension"),
    PIXEL_Y_DIMENSION("PixelYDimension"),
    RELATED_SOUND_FILE("RelatedSoundFile"),
    SATURATION("Saturation"),
    SCENE_CAPTURE_TYPE("SceneCaptureType"),
    SCENE_TYPE("SceneType"),
    SENSING_METHOD("SensingMethod"),
    SHARPNESS("Sharpness"),
    SHUTTER_SPEED_VALUE("ShutterSpeedValue"),
    SPATIAL_FREQUENCY_RESPONSE("SpatialFrequencyResponse"),
    SPECTRAL_SENSITIVITY("SpectralSensitivity"),
    SUBSEC_TIME("SubSecTime"),
    SUBSEC_TIME_DIG("SubSecTimeDigitized"),
    SUBSEC_TIME_ORIG("SubSecTimeOriginal"),
    SUBJECT_AREA("SubjectArea"),
    SUBJECT_DISTANCE("SubjectDistance"),
    SUBJECT_DISTANCE_RANGE("SubjectDistanceRange"),
    SUBJECT_LOCATION("SubjectLocation"),
    USER_COMMENT("UserComment"),
    WHITE_BALANCE("WhiteBalance"),
    GPS_ALTITUDE("GPSAltitude"),
    GPS_ALTITUDE_REF("GPSAltitudeRef"),
    GPS_AREA_INFORMATION("GPSAreaInformation"),
    GPS_DOP("GPSDOP"),
    GPS_DATESTAMP("GPSDateStamp"),
    GPS_DEST_BEARING("GPSDestBearing"),
    GPS_DEST_BEARING_REF("GPSDestBearingRef"),
    GPS_DEST_DISTANCE("GPSDestDistance"),
    GPS_DEST_DISTANCE_REF("GPSDestDistanceRef"),
    GPS_DEST_LATITUDE("GPSDestLatitude"),
    GPS_DEST_LATITUDE_REF("GPSDestLatitudeRef"),
    GPS_DEST_LONGITUDE("GPSDestLongitude"),
    GPS_DEST_LONGITUDE_REF("GPSDestLongitudeRef"),
    GPS_DIFFERENTIAL("GPSDifferential"),
    GPS_IMG_DIRECTION("GPSImgDirection"),
    GPS_IMG_DIRECTION_REF("GPSImgDirectionRef"),
    GPS_LATITUDE("GPSLatitude"),
    GPS_LATITUDE_REF("GPSLatitudeRef"),
    GPS_LONGITUDE("GPSLongitude"),
    GPS_LONGITUDE_REF("GPSLongitudeRef"),
    GPS_MAP_DATUM("GPSMapDatum"),
    GPS_MEASURE_MODE("GPSMeasureMode"),
    GPS_PROCESSING_METHOD("GPSProcessingMethod"),
    GPS_SATELLITES("GPSSatellites"),
    GPS_SPEED("GPSSpeed"),
    GPS_SPEED_REF("GPSSpeedRef"),
    GPS_STATUS("GPSStatus"),
    GPS_TIMESTAMP("GPSTimeStamp"),
    GPS_TRACK("GPSTrack"),
    GPS_TRACK_REF("GPSTrackRef"),
    GPS_VERSION_ID("GPSVersionID"),
    INTEROPERABILITY_INDEX("InteroperabilityIndex");

    public final String exifName;

    ExifTag(String exifName) {
      this.exifName = exifName;
    }
  }

  /** Tags by the names the export names them. */
  public static final class Tag {
    public static final ExifTag ORIENTATION = ExifTag.ORIENTATION;

    private Tag() {
    }
  }

  /** A tag with its value (as ExifInterface writes it). */
  public static final class TagValue implements Serializable {
    public final ExifTag tag;
    public final String value;

    public TagValue(ExifTag tag, String value) {
      this.tag = tag;
      this.value = value;
    }
  }

  private final EnumMap<ExifTag, String> tags = new EnumMap<>(ExifTag.class);

  /**
   * Reads the tags of the JPEG (or other image) in the stream into this writer.
   *
   * @param ifdFlags which directories to read; all tags are read whatever it asks
   */
  public void readExif(InputStream inputStream, int ifdFlags) throws IOException {
    ExifInterface exif = new ExifInterface(inputStream);
    for (ExifTag tag : ExifTag.values()) {
      String value = exif.getAttribute(tag.exifName);
      if (value != null) {
        tags.put(tag, value);
      }
    }
  }

  /** @return the tag with its value, or null when this writer doesn't hold it. */
  public TagValue getTag(ExifTag tag) {
    String value = tags.get(tag);
    return value == null ? null : new TagValue(tag, value);
  }

  public void setTag(TagValue tagValue) {
    if (tagValue != null) {
      tags.put(tagValue.tag, tagValue.value);
    }
  }

  public void setTagValue(ExifTag tag, Object value) {
    if (value == null) {
      tags.remove(tag);
    } else {
      tags.put(tag, String.valueOf(value));
    }
  }

  public void deleteTag(ExifTag tag) {
    tags.remove(tag);
  }

  /** Writes the JPEG of {@code jpeg} to {@code out} with this writer's tags as its EXIF data. */
  public void writeExif(InputStream jpeg, OutputStream out) throws IOException {
    File file = File.createTempFile("exif", ".jpg");
    try {
      try (FileOutputStream fileOut = new FileOutputStream(file)) {
        copy(jpeg, fileOut);
      }
      ExifInterface exif = new ExifInterface(file.getAbsolutePath());
      for (ExifTag tag : ExifTag.values()) {
        exif.setAttribute(tag.exifName, tags.get(tag));
      }
      exif.saveAttributes();
      try (FileInputStream fileIn = new FileInputStream(file)) {
        copy(fileIn, out);
      }
    } finally {
      file.delete();
    }
  }

  /** The same as {@link #writeExif}, for an output that already carries EXIF data. */
  public void rewriteExif(InputStream jpeg, OutputStream out) throws IOException {
    writeExif(jpeg, out);
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[16384];
    int length;
    while ((length = in.read(buffer)) != -1) {
      out.write(buffer, 0, length);
    }
  }
}
