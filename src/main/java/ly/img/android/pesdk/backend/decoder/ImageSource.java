package ly.img.android.pesdk.backend.decoder;

import imageformat.ImageFormatDetector;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;

import app.license.ApplicationHolder;
import app.license.AppContextHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder;
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.utils.BitmapUtils;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TempSetUtils;

/**
 * An ImageFile can be created from many resources like Files, Uri's or Drawable's resource ids.
 * It can than be converted into a bitmap, drawable or asset.
 * <p>
 * This is the Link between the Static Resources and the Renderer
 */
public class ImageSource implements Parcelable {
  /**
   * Decides which of the nullable source fields below is meaningful; most getters switch on it and
   * ignore the rest.
   */
  public final SOURCE_TYPE sourceType;

  private Drawable drawable;
  private Decoder decoder;

  private int resourceId = 0;
  private Uri uri = null;
  private Class<? extends CanvasDecoderDrawable> canvasClass = null;
  private Integer variant = null;
  private int variantCount = 1;
  private ImageSize imageSize = null;

  /**
   * Use wrapped context resource when available
   */
  public static Context defaultThemeContext = AppContextHolder.getContext();
  @NonNull
  private WeakReference<Context> context = new WeakReference<>(defaultThemeContext);

  private Boolean isVector = null;
  private Boolean isStaticBitmap = null;

  private HashMap<String, String> metadata;
  private int rotation = -1;
  private boolean fixExifRotation = false;
  private ImageFileFormat imageFormat;
  private String providerName;
  private final StateSource[] stateSourceList;
  private final DrawableState[] stateList;
  private AudioSource audioCoverSource = null;
  private VideoSource videoSource = null;

  //region Constructors

  /**
   * Create a new ImageFile from a Resource identifier id/number
   *
   * @param resourceId is the resource number/identifier
   */
  @NonNull
  public static ImageSource create(int resourceId) {
    //noinspection ConstantConditions
    return new ImageSource(resourceId);
  }

  /**
   * Create a new ImageFile from a Resource identifier id/number
   * Set the content is dynamic changed - so {@link #isStaticImage()} return false
   *
   * @see #create(int)
   */
  @NonNull
  public static ImageSource create(int id, boolean isDynamic) {
    ImageSource imageSource = create(id);
    imageSource.isStaticBitmap = !isDynamic;
    return imageSource;
  }

  @NonNull
  public static ImageSource create(@NonNull StateSource... stateSourceList) {
    //noinspection ConstantConditions
    return new ImageSource(stateSourceList);
  }

  @NonNull
  public static ImageSource create(VideoSource videoSource) {
    return create(videoSource, 0);
  }

  /**
   * Create a new ImageFile from a video source
   *
   * @param videoSource the video source the image content is taken from
   * @param variant     specified frame on the time line
   */
  @NonNull
  public static ImageSource create(VideoSource videoSource, int variant) {
    //noinspection ConstantConditions
    return new ImageSource(videoSource, variant);
  }

  /**
   * Crate a image source to render any kind of {@link CanvasDecoderDrawable}.
   * If we need to know the count of images to render.
   * Crate a constant in the Class {@code public static final int VARIANT_COUNT}
   *
   * @param canvasDrawableProviderClass the class Object of the {@link CanvasDecoderDrawable} implementation
   */
  @NonNull
  public static ImageSource create(Class<? extends CanvasDecoderDrawable> canvasDrawableProviderClass) {
    //noinspection ConstantConditions
    return new ImageSource(canvasDrawableProviderClass, null);
  }
  /**
   * Crate a image source to render any kind of {@link CanvasDecoderDrawable}.
   * If we need to know the count of images to render.
   * Crate a constant in the Class {@code public static final int VARIANT_COUNT}
   *
   * @param canvasDrawableProviderClass the class Object of the {@link CanvasDecoderDrawable} implementation
   */
  @NonNull
  public static ImageSource create(Class<? extends CanvasDecoderDrawable> canvasDrawableProviderClass, int variant) {
    //noinspection ConstantConditions
    return new ImageSource(canvasDrawableProviderClass, variant);
  }

  /**
   * Create a new ImageFile from a file uri
   *
   * @param uri is the uri the image content is encoded
   */
  @NonNull
  public static ImageSource create(Uri uri) {
    //noinspection ConstantConditions
    return new ImageSource(uri);
  }

  /**
   * Create a new ImageFile from a file from computers file system
   *
   * @param file the file
   */
  @NonNull
  public static ImageSource create(File file) {
    return create(Uri.fromFile(file));
  }

  /**
   * Create a new ImageFile from a audio source
   *
   * @param audioSource an audio source like a local audio file uri or the main player.
   * @return the image source of the audio cover
   */
  @NonNull
  public static ImageSource create(AudioSource audioSource) {
    //noinspection ConstantConditions
    return new ImageSource(audioSource);
  }

  /**
   * Copy a image source but add new metadata to it.
   *
   * @param imageSource   the source to base from
   * @param extraMetadata the metadata to merge
   */
  @NonNull
  public static ImageSource create(ImageSource imageSource, Map<String, String> extraMetadata) {
    return new ImageSource(imageSource, extraMetadata);
  }

  public static ImageSource createFromBase64String(String entry) {
    return new ImageSource(TempSetUtils.fromBase64(entry));
  }
  
  /**
   * Create a new ImageFile from a Resource identifier id/number
   *
   * @param resourceId is the resource number/identifier
   */
  protected ImageSource(int resourceId) {
    sourceType = resourceId == 0 ? SOURCE_TYPE.NONE:SOURCE_TYPE.RESOURCE;
    stateSourceList = null;
    stateList = null;
    this.resourceId = resourceId;
    runInfoPreCache();
  }
  
  /**
   * Create a new ImageFile from a uri
   *
   * @param uri is the uri the image content is encoded
   */
  protected ImageSource(@NonNull Uri uri) {
    sourceType = SOURCE_TYPE.URI;
    stateSourceList = null;
    stateList = null;
    this.uri = uri;
    runInfoPreCache();
  }

  /**
   * Create a new ImageFile from any kind of {@link CanvasDecoderDrawable}.
   *
   * @param canvasProviderClass the class Object of the {@link CanvasDecoderDrawable} implementation
   */
  protected ImageSource(Class<? extends CanvasDecoderDrawable> canvasProviderClass, Integer variant) {
    // variant may be null here; getVariantIndex unboxes it and would throw for a source made by
    // create(Class).
    this.variant = variant;
    try {
      final Field varCountField = canvasProviderClass.getDeclaredField("VARIANT_COUNT");
      // VARIANT_COUNT is read as a static int; if the class declares none, variantCount stays 1.
      this.variantCount = varCountField.getInt(null);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      // ignore
    }
    // PROVIDER_NAME is looked up along the superclass chain, so subclasses inherit their parent's
    // provider.
    providerName = searchProviderField(canvasProviderClass);

    sourceType = SOURCE_TYPE.CANVAS;
    stateSourceList = null;
    stateList = null;
    this.canvasClass = canvasProviderClass;
    runInfoPreCache();
  }

  /**
   * Create a new ImageFile from a audio source
   *
   * @param audioSource an audio source like a local audio file uri or the main player.
   */
  protected ImageSource(AudioSource audioSource) {
    this.audioCoverSource = audioSource;
    sourceType = SOURCE_TYPE.AUDIO_COVER;
    stateSourceList = null;
    stateList = null;
    runInfoPreCache();
  }

  /**
   * Create a new ImageFile from a video source
   *
   * @param videoSrc the video source the image content is taken from
   * @param variant  specified frame on the time line
   */
  protected ImageSource(VideoSource videoSrc, int variant) {
    sourceType = SOURCE_TYPE.VIDEO;
    this.variant = variant;
    // A video has no fixed number of frames, so the variant count is left unbounded. This
    // constructor does not call runInfoPreCache.
    this.variantCount = Integer.MAX_VALUE;
    this.videoSource = videoSrc;
    stateSourceList = null;
    stateList = null;
  }

  protected ImageSource(@NonNull StateSource... stateSourceList) {
    sourceType = SOURCE_TYPE.STATE_SET;

    this.stateSourceList = stateSourceList;

    // stateList mirrors stateSourceList index for index, so DrawableState.match results line up
    // with the sources.
    this.stateList = new DrawableState[stateSourceList.length];
    for (int i = 0; i < stateSourceList.length; i++) {
      stateList[i] = stateSourceList[i].drawableState;
    }
  }

  /**
   * Copy a image source but add new metadata to it.
   *
   * @param imageSource   the source to base from
   * @param extraMetadata the metadata to merge
   */
  public ImageSource(ImageSource imageSource, Map<String, String> extraMetadata) {
    // Only canvas sources carry metadata into their decoder, so copying any other type is
    // rejected.
    if (imageSource.sourceType != SOURCE_TYPE.CANVAS) {
      throw new IllegalArgumentException(
        "ImageSource constructor with another ImageSource and metadata only allowed for `CanvasDecoderDrawable`.");
    }

    variant = imageSource.variant;
    variantCount = imageSource.variantCount;
    providerName = imageSource.providerName;

    sourceType = imageSource.sourceType;
    stateSourceList = imageSource.stateSourceList;
    stateList = imageSource.stateList;
    canvasClass = imageSource.canvasClass;

    // Copy metadata to new instance
    metadata = imageSource.metadata != null ? new HashMap<>(imageSource.metadata) : new HashMap<>();
    metadata.putAll(extraMetadata);

    runInfoPreCache();
  }

  protected ImageSource(Parcel in) {
    // Must read in exactly the order writeToParcel writes: ordinal, uri, resourceId, size, format,
    // rotation, exif flag, vector state, static state, canvas class, metadata, provider name,
    // state sources, video source, variant, variant count, audio source. -1 stands for a null
    // source type.
    int sourceOrdinal  = in.readInt();
    sourceType = sourceOrdinal == -1 ? null : SOURCE_TYPE.values()[sourceOrdinal];

    uri = TempSetUtils.fromParcelUri((Uri) in.readParcelable(Uri.class.getClassLoader()));
    resourceId = in.readInt();
    imageSize = in.readParcelable(ImageSize.class.getClassLoader());
    imageFormat = (ImageFileFormat) in.readSerializable();
    rotation = in.readInt();
    fixExifRotation = in.readInt() != 0;

    final int vectorState = in.readInt();
    // Tri-state decode: 2 means not yet computed (null), 1 true, 0 false, matching the encoding in
    // writeToParcel.
    isVector = vectorState == 2 ? null : vectorState == 1;

    final int staticState = in.readInt();
    isStaticBitmap = staticState == 2 ? null : staticState == 1;

    canvasClass = (Class<? extends CanvasDecoderDrawable>) in.readSerializable();
    metadata = (HashMap<String, String>) in.readSerializable();
    providerName = in.readString();

    // State sources are parcelled whole; the parallel stateList is rebuilt from them rather than
    // written separately, so both arrays stay the same length.
    Parcelable[] parcelledStates = in.readParcelableArray(StateSource.class.getClassLoader());
    stateSourceList = parcelledStates == null ? null : Arrays.copyOf(parcelledStates, parcelledStates.length, StateSource[].class);

    if (stateSourceList != null) {
      stateList = new DrawableState[stateSourceList.length];
      for (int i = 0; i < stateSourceList.length; i++) {
        stateList[i] = stateSourceList[i].drawableState;
      }
    } else {
      stateList = null;
    }

    videoSource = in.readParcelable(VideoSource.class.getClassLoader());
    variant = (Integer) in.readValue(Integer.class.getClassLoader());
    variantCount = in.readInt();
    audioCoverSource = in.readParcelable(AudioSource.class.getClassLoader());

    // The EXIF flag lives on the decoder, not in the parcel, so it is reapplied here; this forces
    // the decoder to be created while unparcelling.
    if (fixExifRotation) {
      getDecoder().fixExifRotation();
    }
  }

  public static final Creator<ImageSource> CREATOR = new Creator<ImageSource>() {
    @Override
    public ImageSource createFromParcel(Parcel in) {
      return new ImageSource(in);
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
  //endregion

  //region getter
  public int getResourceId() {
    if (hasResourceId()) {
      return resourceId;
    }
    // Resource ids exist only for RESOURCE sources; a NONE source with id 0 also throws here.
    throw new NonStaticResourceException();
  }

  public boolean hasResourceId() {
    return sourceType == SOURCE_TYPE.RESOURCE;
  }

  public Uri getUri() {
    switch (sourceType) {
      case RESOURCE:
        // Resources are turned into a URI so both types can be read as a raw stream; other types
        // return null.
        return Decoder.resourceToUri(getResources(), resourceId);
      case URI:
        return uri;
      default:
        return null;
    }
  }

  public InputStream getRawStream() throws FileNotFoundException {
    Uri _uri = getUri();
    if (_uri != null) {
      // Null when the source has no URI form, such as canvas, video or audio cover.
      return new BufferedInputStream(Decoder.getInputStream(TempSetUtils.resolveUri(_uri)));
    }
    return null;
  }

  /**
   * @return The bitmap for drawing, please don't recycle it.
   * Recycle is done resource handler
   */
  public Bitmap getBitmap() {
    Decoder decoder = getDecoder();
    ImageSize nativeSize = decoder.getSize();
    // Decodes at native size, so getSize must succeed for this source type.
    return decoder.getBitmap(nativeSize.width, nativeSize.height, true, (DrawableState) null);
  }

  public Bitmap getBitmap(DrawableState state) {
    Decoder decoder = getDecoder();
    ImageSize nativeSize = decoder.getSize();
    return decoder.getBitmap(nativeSize.width, nativeSize.height, true, state);
  }

  /**
   * @param scalable fulfill {@link Decoder#getBitmap(int, int, boolean, DrawableState)}
   * @see Decoder#getBitmap(int, int, boolean, DrawableState)
   */
  public Bitmap getBitmap(int width, int height, boolean scalable) {
    return getBitmap(width, height, scalable, (DrawableState) null);
  }

  public Bitmap getBitmap(int width, int height, boolean scalable, int[] drawableStates) {
    return getBitmap(width, height, scalable, new DrawableState(drawableStates));
  }

  /**
   * @param scalable fulfill {@link Decoder#getBitmap(int, int, boolean, DrawableState)}
   * @see Decoder#getBitmap(int, int, boolean, DrawableState)
   */
  public Bitmap getBitmap(int width, int height, boolean scalable, DrawableState state) {
    return getStateDecoder(state).getBitmap(width, height, scalable, state);
  }

  public Bitmap getBitmap(@NonNull RectF dataSource, @NonNull RectF requestedSrc) {
    return getDecoder().getBitmap(dataSource, requestedSrc);
  }

  public Bitmap getBitmap(@NonNull Rect dataSource, @NonNull Rect requestedSrc) {
    return getDecoder().getBitmap(new RectF(dataSource), new RectF(requestedSrc));
  }

  public Bitmap getBitmap(@NonNull RectF dataSource, @NonNull Rect requestedSrc) {
    return getDecoder().getBitmap(dataSource, new RectF(requestedSrc));
  }

  public Bitmap getBitmap(@NonNull Rect dataSource, @NonNull RectF requestedSrc) {
    return getDecoder().getBitmap(new RectF(dataSource), requestedSrc);
  }

  public Bitmap getBitmap(@NonNull MultiRect dataSource, int minRequestedSize) {
    return getDecoder().getBitmap(dataSource, minRequestedSize);
  }

  public int getVariantCount() {
    return variantCount;
  }

  public int getVariantIndex() {
    return variant;
  }

  /**
   * Test if the {@link CanvasDecoderDrawable} is provided by a specific provider
   *
   * @param providerName the name of the provider
   * @return is true if this provider is use
   */
  public boolean hasProvider(String providerName) {
    // Comparison is null-safe on the stored name, but a null argument throws.
    return providerName.equals(this.providerName);
  }

  /**
   * The variant index only matters for canvas and video; other types return a fresh equal source
   * and the argument is ignored. Audio cover sources fall to the default and throw.
   */
  public ImageSource getVariant(int variant) {
    switch (sourceType) {
      case STATE_SET:
        return ImageSource.create(stateSourceList);
      case URI:
        return ImageSource.create(uri);
      case RESOURCE:
        return ImageSource.create(resourceId);
      case CANVAS:
        return ImageSource.create(canvasClass, variant);
      case VIDEO:
        return ImageSource.create(videoSource, variant);
      case NONE:
        return ImageSource.create(0);
      default:
        throw new RuntimeException("unhandled source");
    }
  }

  /**
   * @return The BitmapDrawable for drawing, please don't recycle it.
   * Recycle is done resource handler
   */
  @NonNull
  public Drawable getDrawable() {
    if (drawable == null) {
      switch (sourceType) {
        case RESOURCE:
        case URI:
          // Resource and URI drawables come from the decoder and are cached; other types build
          // theirs below.
          return drawable = getDecoder().getDrawable();
        case STATE_SET: {
          StateListDrawable drawable = new StateListDrawable();

          for (StateSource stateSource : stateSourceList) {
            drawable.addState(stateSource.drawableState.getStates(), getStateDecoder(stateSource).getDrawable());
          }

          this.drawable = drawable;
          break;
        }
        case NONE:
          this.drawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {

            }

            @Override
            public void setAlpha(int i) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
              return PixelFormat.TRANSPARENT;
            }
          };
          break;
        default:
          // Canvas, video and audio sources return null here.
          return drawable;
      }
    }
    return drawable;
  }

  /**
   * Creates a {@link StateListDrawable} object based on the states of this source. Each
   * state is rendered into its own drawable.
   *
   * @param targetDpResolution Width and Height the resulting Drawable should have
   * @return A StateListDrawable with all states
   */
  public StateListDrawable createStateListDrawable(ImageSize targetDpResolution) {
    StateListDrawable drawable = new StateListDrawable();
    final DrawableState[] stateList = getStateList();

    // Without explicit states a single default entry with an empty state set is added, which
    // matches any state.
    if (stateList != null && stateList.length > 0) {

      for (DrawableState drawableState : stateList) {
        drawable.addState(drawableState.getStates(), new BitmapDrawable(ApplicationHolder.getResources(),
          getBitmap(targetDpResolution.width, targetDpResolution.height, true, drawableState)));
      }
    } else {
      drawable.addState(new int[]{}, new BitmapDrawable(ApplicationHolder.getResources(),
        getBitmap(targetDpResolution.width, targetDpResolution.height, true)));
    }
    return drawable;
  }

  public static ImageFileFormat readFormat(InputStream inputStream) throws IOException {
    final int bufferSize = 12;
    BufferedInputStream stream;

    if (inputStream instanceof BufferedInputStream) {
      stream = (BufferedInputStream) inputStream;
    } else {
      stream = new BufferedInputStream(inputStream);
    }
    ImageFormatDetector detector;

    // The 12 header bytes are read and then the stream is reset to the mark before closing.
    stream.mark(Integer.MAX_VALUE);
    byte[] buffer = new byte[bufferSize];

    stream.reset();
    stream.read(buffer, 0, buffer.length);

    stream.reset();
    stream.close();

    // Format comes from the leading bytes only; no detector match falls back to JPEG, while a
    // detector that matches but is not mapped below gives UNSUPPORTED.
    detector = ImageFormatDetector.detect(buffer);
    if (detector == null) {
      return ImageFileFormat.JPEG;
    }

    switch (detector) {
      case HEIC:
        return ImageFileFormat.HEIC;
      case JPEG_EXIF:
      case JPEG_JFIF:
      case JPEG_RAW:
      case JPEG_UNKNOWN:
        return ImageFileFormat.JPEG;
      case PNG:
        return ImageFileFormat.PNG;
      case WEBP:
        return ImageFileFormat.WEBP;
      case GIF89a:
      case GIF87a:
        return ImageFileFormat.GIF;
      case BMP:
        return ImageFileFormat.BMP;
      case XML:
        return ImageFileFormat.XML_DRAWABLE;
      default:
        return ImageFileFormat.UNSUPPORTED;
    }
  }

  /**
   * Detects the format of a resource by its file extension, reading the content if the extension is unknown.
   */
  public static ImageFileFormat readFormat(int resourceId) throws IOException {
    try {
      Resources resources = AppContextHolder.getResources();
      TypedValue typedValue = new TypedValue();
      resources.getValue(resourceId, typedValue, true);
      String path = typedValue.string.toString().toLowerCase();
      // Everything after the last dot, lower-cased; with no dot lastIndexOf gives -1 so the whole
      // path is used, which ends in the content-sniffing default branch.
      String extension = path.substring(path.lastIndexOf(".") + 1).toLowerCase();

      switch (extension) {
        case "png":
          return ImageFileFormat.PNG;
        case "jpg":
        case "jpeg":
          return ImageFileFormat.JPEG;
        case "webp":
          return ImageFileFormat.WEBP;
        case "xml":
          return ImageFileFormat.XML_DRAWABLE;
        case "bmp":
          return ImageFileFormat.BMP;
        case "gif":
          return ImageFileFormat.GIF;
        default:
          // Unknown extensions are sniffed from the resource bytes instead.
          return readFormat(Decoder.getInputStream(Decoder.resourceToUri(getResources(), resourceId)));
      }
    } catch (Resources.NotFoundException e) {
      return ImageFileFormat.UNSUPPORTED;
    }
  }

  public static Resources getResources() {
    return defaultThemeContext.getResources();
  }

  //endregion

  public ImageFileFormat getImageFormat() {
    if (imageFormat == null) {
      try {
        switch (sourceType) {
          case RESOURCE:
            imageFormat = readFormat(getResourceId());
            break;
          case URI:
            uri = TempSetUtils.resolveUri(uri);
            imageFormat = readFormat(Decoder.getInputStream(uri));
            break;
          case CANVAS:
            imageFormat = ImageFileFormat.CANVAS;
            break;
          case VIDEO:
            imageFormat = ImageFileFormat.VIDEO;
            break;
          case AUDIO_COVER:
            imageFormat = ImageFileFormat.AUDIO_COVER;
            break;
          case STATE_SET:
            imageFormat = readFormat(Decoder.getInputStream(TempSetUtils.resolveUri(stateSourceList[0].uri)));
            break;
          case NONE:
            imageFormat = ImageFileFormat.UNSUPPORTED;
            break;
          default:
            break;
        }
      } catch (IOException | SecurityException e) {
        e.printStackTrace();
        imageFormat = ImageFileFormat.UNSUPPORTED;
      }
    }
    return imageFormat;
  }

  /**
   * Returns the size of this image.
   *
   * @return an instance of {@link ImageSize} containing the width and height of the
   * image, in pixels
   */
  @NonNull
  public ImageSize getSize() {
    if (imageSize == null) {
      ImageSize lastSize;
      // Off the UI thread the size is decoded directly; on it, decoding runs on a new thread and
      // this call blocks until the result arrives.
      if (!ThreadUtils.thisIsUiThread()) {
        lastSize = getDecoder().getSize();
      } else {
        // Decode the size on a worker thread and wait for the result
        ThreadUtils.MainThreadJob decoderJob = new ThreadUtils.MainThreadJob();
        decoderJob.prepare();
        new Thread(() -> decoderJob.setResult(getDecoder().getSize())).start();
        lastSize = (ImageSize) decoderJob.awaitResult();
      }
      // Cached until invalidate() clears it, which only happens for canvas decoders.
      imageSize = lastSize;
    }
    return imageSize;
  }

  public int getRotation() {
    // -1 marks "not read yet"; any other value is served from the cache without touching the
    // decoder.
    if (rotation == -1) {
      rotation = getDecoder().getRotation();
    }
    return rotation;
  }

  public boolean isVector() {
    if (isVector == null) {
      isVector = getDecoder().isVector();
    }
    return isVector;
  }

  public boolean isStaticImage() {
    if (isStaticBitmap == null) {
      // Only resource sources can be static, and not XML resources; GIFs also count as non-static
      // when a GIF decoder is available. A value set by create(int, boolean) is never overwritten
      // here.
      isStaticBitmap = sourceType == SOURCE_TYPE.RESOURCE && !BitmapUtils.isXml(resourceId);
      isStaticBitmap = isStaticBitmap
        && (!ImageFileFormat.hasGifDecoder || !BitmapUtils.isGif(resourceId));
    }
    return isStaticBitmap;
  }

  /**
   * Returns true if the decoded image is stateful
   *
   * @return true if the decoded image is stateful, otherwise false
   */
  public boolean isStateful() {
    // Static images are never stateful, even if they are state sets.
    return !isStaticImage()
      && (sourceType == SOURCE_TYPE.STATE_SET || getDecoder().isStateful());
  }

  @NonNull
  protected Decoder getDecoder() {
    // Created once per instance and reused; the URI is resolved first so the decoder and later
    // format checks see the same resolved URI.
    if (decoder == null) {
      switch (sourceType) {
        case RESOURCE:
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext().getResources(), resourceId);
          break;
        case URI:
          uri = TempSetUtils.resolveUri(uri);
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext().getResources(), uri);
          break;
        case CANVAS:
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext(), canvasClass, variant, metadata);
          break;
        case STATE_SET:
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext().getResources(), TempSetUtils.resolveUri(stateSourceList[0].uri));
          break;
        case VIDEO:
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext(), videoSource, variant);
          break;
        case AUDIO_COVER:
          //noinspection ConstantConditions
          decoder = getImageFormat().getDecoder(getContext(), audioCoverSource, variant);
          break;
        case NONE:
          //noinspection ConstantConditions
          decoder = new NullDecoder(getContext().getResources(), 0);
          break;
        default:
          break;
      }
    }
    return decoder;
  }

  @NonNull
  protected Decoder getStateDecoder(DrawableState state) {
    if (sourceType != SOURCE_TYPE.STATE_SET) {
      return getDecoder();
    } else {
      // The matched state's URI is decoded; without a match the first state's URI is used.
      DrawableState match = DrawableState.match(state, stateList);
      if (match != null && stateSourceList.length > 0) {
        StateSource stateSource = stateSourceList[Arrays.asList(stateList).indexOf(match)];
        return getImageFormat().getDecoder(getResources(), TempSetUtils.resolveUri(stateSource.uri));
      } else {
        return getImageFormat().getDecoder(getResources(), TempSetUtils.resolveUri(stateSourceList[0].uri));
      }
    }
  }

  public DrawableState[] getStateList() {
    if (stateList == null) {
      return getDecoder().getStateList();
    } else {
      return stateList;
    }
  }

  /**
   * Invalidates the image decoder and the cached size. This only has an effect if the
   * source renders a {@link CanvasDecoderDrawable}.
   */
  public void invalidate() {
    // Only canvas decoders can be invalidated; for other sources this is a no-op and the cached
    // size stays.
    if (decoder instanceof CanvasDecoder) {
      ((CanvasDecoder) decoder).invalidate();
      imageSize = null;
    }
  }

  @NonNull
  protected Decoder getStateDecoder(@NonNull StateSource stateSource) {
    //noinspection ConstantConditions
    if (sourceType == SOURCE_TYPE.STATE_SET) {
      return getImageFormat().getDecoder(getResources(), TempSetUtils.resolveUri(stateSource.uri));
    }
    return getDecoder();
  }

  /**
   * Fix rotation of bitmap if the bitmap has an EXIF attribute and let this source return the
   * same rotation of {@link #getRotation()}
   */
  public void fixExifRotation() {
    fixExifRotation = true;
    getDecoder().fixExifRotation();
  }

  public Context getContext() {
    // The context is held weakly; once it is collected the shared theme context is used instead.
    Context context = this.context.get();
    if (context == null) {
      return defaultThemeContext;
    }
    return context;
  }

  /**
   * Sets the context used for styling the Drawable if a remote file is specified.
   *
   * @param context the context to use
   */
  public void setContext(Context context) {
    // A canvas decoder draws with the context it was made with: another context makes a new one.
    if (decoder instanceof CanvasDecoder && context != this.context.get()) {
      decoder = null;
    }
    this.context = new WeakReference<>(context);
  }

  public static void setContextThemeWrapper(ContextThemeWrapper contextThemeWrapper) {
    // Replaces the shared fallback context for all instances, including those whose own context
    // has been collected.
    ImageSource.defaultThemeContext = contextThemeWrapper;
  }

  public boolean isSupportedImage() {
    // The VESDK scheme is rejected before any decode; otherwise a source is supported only when
    // its decoded size is not empty.
    if (uri != null && "VESDK".equals(uri.getScheme())) {
      // Internal VESDK sources are not supported
      return false;
    }
    return !getSize().isEmpty();
  }

  /**
   * Prints error message with resource name if necessary.
   */
  public void logErrorIfScaledResource() {
    if (sourceType == SOURCE_TYPE.RESOURCE) {
      try {
        Resources resources = getResources();
        TypedValue typedValue = new TypedValue();
        resources.getValue(resourceId, typedValue, true);
        String path = typedValue.string.toString();

        // Warns for bitmap files in density-scaled drawable folders; nodpi, raw and XML resources
        // are skipped. Any failure to read the path is ignored.
        if (!path.contains("/drawable-nodpi")  // Scaling may occur
          && !path.contains("/raw") // Scaling unrelated
          && path.contains("/drawable") // Path refers to drawable.
          && !path.endsWith(".xml") // Is not a vector drawable
        ) {
          Log.e("ImageSource", "Critical Warning: Please put your image resource \""
            + path + "\" into the \"res/drawable-nodpi/\" folder! "
            + "https://developer.android.com/guide/practices/screens_support.html#DensityConsiderations");
        }
      } catch (Exception ignore) { /*Nothing*/ }
    }
  }

  /**
   * Recycles the internal {@link Decoder} instance.
   */
  public void recycle() {
    // The decoder is recycled but kept, so later calls reuse the recycled instance.
    if (decoder != null) {
      decoder.recycle();
    }
  }

  public String searchProviderField(Class<?> clazz) {
    try {
      // Checks this class and then each superclass until one declares the field; null if none
      // does.
      return (String) clazz.getDeclaredField("PROVIDER_NAME").get(null);
    } catch (IllegalAccessException | NoSuchFieldException e) {
      final Class<?> superclass = clazz.getSuperclass();
      if (superclass != null) {
        return searchProviderField(superclass);
      }
    }

    return null;
  }

  public Map<String, String> getMetadata() {
    if (metadata == null) {
      return null;
    } else {
      // Return a copy so it will not be written to
      return new HashMap<>(metadata);
    }
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if (object == null || getClass() != object.getClass()) {
      return false;
    }

    final ImageSource that = (ImageSource) object;

    if (sourceType != that.sourceType) {
      return false;
    }
    else {
      if(sourceType == SOURCE_TYPE.VIDEO) {
        // Video sources are equal only for the same VideoSource instance and the same frame
        // variant.
        return this.videoSource == that.videoSource && Objects.equals(this.variant, that.variant);
      }else if (sourceType == SOURCE_TYPE.RESOURCE) {
        return resourceId == that.resourceId;
      } else if (sourceType == SOURCE_TYPE.URI) {
        return uri != null ? uri.equals(that.uri) : that.uri == null;
      } else if (sourceType == SOURCE_TYPE.CANVAS) {
        // Canvas and state-set sources are equal only when they are the same object.
        return false;
      } else if (sourceType == SOURCE_TYPE.STATE_SET) {
        return false;
      } else if (sourceType == SOURCE_TYPE.AUDIO_COVER) {
        return audioCoverSource == that.audioCoverSource;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes only resourceId, videoSource and uri; types compared by identity simply share these
    // values, which keeps equal objects with equal hashes.
    int result = resourceId;

    result = 31 * result + ((videoSource != null) ? videoSource.hashCode() : 0);
    result = 31 * result + (uri != null ? uri.hashCode() : 0);

    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private void runInfoPreCache() {

  }

  /**
   * to get the base 64 string of the image
   *
   * @return the base64 content
   */
  public String getAsBase64() {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      // JPEG, PNG, GIF and UNSUPPORTED are copied byte for byte from the decoder URI; all other
      // formats are rendered to a bitmap and encoded as PNG.
      switch (getImageFormat()) {
        default:
          Bitmap bitmap = getBitmap();
          if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
          }
          break;
        case JPEG:
        case PNG:
        case GIF:
        case UNSUPPORTED:
          try (InputStream stream = Decoder.getInputStream(getDecoder().getUri())) {
            // Copies in 16 KiB chunks until read returns -1.
            final byte[] byteBuff = new byte[16384];
            int len;
            while ((len = stream.read(byteBuff, 0, byteBuff.length)) != -1) {
              outputStream.write(byteBuff, 0, len);
            }
          }
          break;
      }
      String result = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
      outputStream.close();
      return result;
    } catch (IOException e) {
      e.printStackTrace();
    }

    // An empty string means the bytes could not be read.
    return "";
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here is the wire format read by the Parcel constructor; adding or moving a field
    // must be mirrored there.
    dest.writeInt(sourceType == null ? -1 : sourceType.ordinal());
    dest.writeParcelable(TempSetUtils.toParcelUri(uri), flags);
    dest.writeInt(resourceId);
    dest.writeParcelable(imageSize, flags);
    dest.writeSerializable(imageFormat);
    dest.writeInt(rotation);
    dest.writeInt(fixExifRotation ? 1 : 0);
    // Boolean caches are stored as 2 for unknown, 1 for true, 0 for false so a lazily computed
    // value survives the round trip.
    dest.writeInt(isVector == null ? 2 : isVector ? 1 : 0);
    dest.writeInt(isStaticBitmap == null ? 2 : isStaticBitmap ? 1 : 0);
    dest.writeSerializable(canvasClass);
    dest.writeSerializable(metadata);
    dest.writeString(providerName);
    dest.writeParcelableArray(stateSourceList, flags);
    dest.writeParcelable(videoSource,  flags);
    dest.writeValue(variant);
    dest.writeInt(variantCount);
    dest.writeParcelable(audioCoverSource, flags);
  }

  /**
   * Ordinals are written to parcels, so reordering these constants changes the meaning of
   * parcelled data.
   */
  public enum SOURCE_TYPE {STATE_SET, RESOURCE, CANVAS, VIDEO, AUDIO_COVER, URI, NONE}

  public static final class UnsupportedSourceException extends RuntimeException {
    public UnsupportedSourceException() {
      super("Unsupported Input-Source Type");
    }
  }

  @Deprecated
  public static final class UnsupportedFormatException extends RuntimeException {
    public UnsupportedFormatException() {
      super("Unsupported Format");
    }
  }

  public static final class NonStaticResourceException extends RuntimeException {
    public NonStaticResourceException() {
      super("Can't get resource id from a Non-Resource-ImageFile please check hasResourceId()");
    }
  }
}
