/*
 * Renders an XML drawable, loaded from a resource id or from a URI stream, into ARGB_8888 bitmaps,
 * optionally after applying a drawable state. getDrawable loads the drawable lazily and caches it,
 * and reloads it when the night-mode flag of the default theme context differs from the one
 * recorded. decodeAsBitmap, decodeSize, getStateList and isStateful all go through getDrawable.
 * One fair ReentrantLock guards the shared drawable, because setState and setBounds on that single
 * instance affect every later draw. If a plain load throws, compatGetDrawable registers the
 * drawables referenced by the resource's item elements in the platform's preloaded-drawable table
 * by reflection, then retries.
 */
package ly.img.android.pesdk.backend.decoder.vector;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.license.AppContextHolder;
import app.license.DrawableIds;

import resources.DrawableLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.decoder.VectorDecoder;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.utils.DebugInfo;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This decoder decodes R.drawable.* and XML drawable URIs.
 * It renders the drawable into a bitmap, optionally in a given drawable state.
 *
 * @see VectorDecoder
 */
@Keep
public class XmlDrawableDecoder extends VectorDecoder {
  /**
   * Display density of the app resources, read once when the class loads.
   */
  private static float density = AppContextHolder.getAppResources().getDisplayMetrics().density;
  /**
   * Pixel-count threshold equal to a 128 by 128 dp area; at density 2 it is ceil(128*128*4) =
   * 65536. Renders larger than this free the vector's cached bitmap afterwards.
   */
  private static int maxCacheSize = (int) Math.ceil(128 * 128 * density * density);
  /**
   * Reflective field handles shared by all instances; each stays null until freeUpDrawableCache
   * first looks it up successfully, then it is reused.
   */
  private static java.lang.reflect.Field stateField = null;
  private static java.lang.reflect.Field bitmapCacheField = null;
  /**
   * Fair lock guarding drawable, isDrawableDarkMode and stateList; being reentrant, it lets
   * isStateful call getDrawable while already holding it.
   */
  private Lock lock = new ReentrantLock(true);
  /**
   * Night-mode flag the cached drawable was last loaded under from a resource; getDrawable
   * compares it against the current configuration.
   */
  private boolean isDrawableDarkMode;
  private Drawable drawable;
  /**
   * Null means not computed yet; an empty array means the drawable is not stateful.
   */
  private DrawableState[] stateList = null;

  @Keep
  public XmlDrawableDecoder(@NonNull Resources res, int id) {
    super(res, id);
  }

  @Keep
  @SuppressWarnings("unused")
  public XmlDrawableDecoder(@NonNull Resources res, @NonNull Uri uri) {
    super(res, uri);
  }

  /**
   * Acts only on VectorDrawableCompat: it reads the private mVectorState object, then that
   * object's mCachedBitmap. The field is set to null before the bitmap is recycled, so the
   * drawable never keeps a reference to a recycled bitmap. Reflection or cast failures are only
   * printed and leave the cache as it was.
   */
  protected static void freeUpDrawableCache(Drawable drawable) {
    if (!(drawable instanceof VectorDrawableCompat)) {
      return;
    }
    VectorDrawableCompat vectorDrawableCompat = (VectorDrawableCompat) drawable;
    try {
      Field field = stateField;
      if (field == null) {
        field = vectorDrawableCompat.getClass().getDeclaredField("mVectorState");
        field.setAccessible(true);
        stateField = field;
      }

      Object vectorStateObject = field.get(drawable);
      if (vectorStateObject != null) {
        field = bitmapCacheField;
        if (field == null) {
          // Looked up on the runtime class of the state object, then cached for later calls.
          field = vectorStateObject.getClass().getDeclaredField("mCachedBitmap");
          field.setAccessible(true);
          bitmapCacheField = field;
        }

        Bitmap bitmap = (Bitmap) field.get(vectorStateObject);
        if (bitmap != null) {
          bitmapCacheField.set(vectorStateObject, null);
          bitmap.recycle();
        }
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassCastException e) {
      e.printStackTrace();
    }

  }

  /**
   * Builds a 64-bit key from the resolved value. For color types the key is the color int itself;
   * otherwise the asset cookie fills the high 32 bits and value.data the low 32, so cookie 1 and
   * data 0x10 give 0x0000000100000010. It then loads the drawable and appends its constant state
   * under that key to Resources.sPreloadedDrawables. Any failure, including an unexpected field
   * type, only logs a warning.
   */
  private void inflateDrawable(int drawableResId) {
    long drawablePrimaryKey;
    {
      TypedValue value = new TypedValue();
      getResources().getValue(drawableResId, value, true);
      int type = value.type;
      if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
        drawablePrimaryKey = (long) value.data;
      } else {
        drawablePrimaryKey = (((long) value.assetCookie << 32) | (long) value.data);
      }
    }

    //noinspection ConstantConditions
    Drawable.ConstantState state = compatGetDrawable(drawableResId).getConstantState();
    try {
      final String preloadedDrawableKey = "sPreloadedDrawables";
      java.lang.reflect.Field field = Resources.class.getDeclaredField(preloadedDrawableKey);
      field.setAccessible(true);
      Object rawField = field.get(null);
      // The static field is either an array of LongSparseArray, where every entry gets the state,
      // or a single LongSparseArray.
      if (rawField instanceof LongSparseArray[]) {
        LongSparseArray[] list = (LongSparseArray[]) rawField;
        for (int i = 0; i < list.length; i++) {
          list[i].append(drawablePrimaryKey, state);
        }
      } else if (rawField instanceof LongSparseArray) {
        ((LongSparseArray) rawField).append(drawablePrimaryKey, state);
      } else {
        throw new Exception("Unknown type of the field: " + (rawField == null ? "null" : rawField.getClass()));
      }
    } catch (Exception e) {
      DebugInfo.warn("ImageSource", "Unable to intercept VectorDrawable...");
      e.printStackTrace();
    }

  }

  /**
   * Walks the whole document and turns every item element into one DrawableState. Each attribute
   * whose name is a key of DrawableState.stateValues adds its state id, negated when the value is
   * not "true"; an attribute mapped to id 5 with value "false" adds -5. An item with no such
   * attribute becomes state_empty. Parse errors are printed and the states collected so far are
   * returned; a null parser yields an empty array.
   */
  private DrawableState[] parseStatesFromXml(XmlPullParser parser) {
    ArrayList<DrawableState> states = new ArrayList<>();
    if (parser != null) {
      try {
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
          if (type == XmlPullParser.START_TAG) {
            String elementName = parser.getName();
            List<Integer> stateList = new ArrayList<>();
            if (elementName.equals("item")) {

              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                Integer stateValue = DrawableState.stateValues.get(key);
                if (stateValue != null) {
                  String s = parser.getAttributeValue(i);
                  if (Boolean.parseBoolean(s)) {
                    stateList.add(stateValue);
                  } else {
                    stateList.add(-stateValue);
                  }
                }
              }
              if (stateList.size() > 0) {
                states.add(new DrawableState(stateList.toArray(new Integer[]{})));
              } else {
                states.add(new DrawableState(new int[]{android.R.attr.state_empty}));
              }
            }

          }
          type = parser.next();
        }
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return states.toArray(new DrawableState[]{});
  }

  /**
   * Passes the resource id found for each item's drawable attribute in the app package to
   * inflateDrawable. The first lookup drops the value's first character; only if that returns 0 is
   * the full value tried.
   */
  private void tryToFixVectorDrawableResourceLink(@Nullable XmlPullParser parser) {
    if (parser != null) {
      try {
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
          if (type == XmlPullParser.START_TAG) {
            String elementName = parser.getName();
            if (elementName.equals("item")) {
              for (int i = 0; i < parser.getAttributeCount(); i++) {
                String key = parser.getAttributeName(i);
                if (key.equals("drawable")) {
                  String value = parser.getAttributeValue(i);
                  int resId = AppContextHolder.getAppResources().getIdentifier(value.substring(1), null, AppContextHolder.getAppContext().getPackageName());
                  if (resId == 0) {
                    resId = AppContextHolder.getAppResources().getIdentifier(value, null, AppContextHolder.getAppContext().getPackageName());
                  }
                  inflateDrawable(resId);
                }
              }
            }

          }
          type = parser.next();
        }
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Tries a plain load through the default theme context first. On any exception it registers the
   * referenced drawables, then retries once. If the retry throws Resources.NotFoundException,
   * DrawableIds.fallbackDrawable is loaded instead; any other exception from the retry propagates.
   */
  protected Drawable compatGetDrawable(@DrawableRes int id) {
    Drawable drawable;
    try {
      drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, id);
    } catch (Exception e) {
      XmlResourceParser xmlParser = getResources().getXml(id);
      try {
        tryToFixVectorDrawableResourceLink(xmlParser);
      } finally {
        // Closes the parser even if the fix-up step throws.
        xmlParser.close();
      }

      try {
        drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, id);
      } catch (Resources.NotFoundException nfe) {
        nfe.printStackTrace();
        drawable = ContextCompat.getDrawable(ImageSource.defaultThemeContext, DrawableIds.fallbackDrawable);
      }
    }
    return drawable;
  }

  /**
   * With a decodeRegion, the bitmap gets the region's size rounded up, and the canvas is shifted
   * so the region's top-left lands at the origin while the drawable still spans width by height.
   * Region (10,20)-(50,60) on a 100x100 render gives a 40x40 bitmap of that part. Without a region
   * the bitmap is width by height. Returns null when there is no drawable.
   */
  @Override
  protected Bitmap decodeAsBitmap(int width, int height, @Nullable RectF decodeRegion, @Nullable DrawableState state) {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      Bitmap vectorBitmap;
      Canvas canvas;
      if (decodeRegion != null) {
        vectorBitmap = Bitmap.createBitmap((int) Math.ceil(decodeRegion.width()), (int) Math.ceil(decodeRegion.height()), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(vectorBitmap);
        canvas.translate(-decodeRegion.left, -decodeRegion.top);
      } else {
        vectorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(vectorBitmap);
      }
      // The state change, bounds and draw run under the lock, so no other thread can alter the
      // shared drawable between them.
      lock.lock();
      if (state != null) {
        try {
          drawable.setState(state.getStates());
        } catch (NullPointerException e) {
          Log.e("PESDK", "Vector drawable xml is not well formed", e);
        }
      }
      drawable.setBounds(0, 0, width, height);
      drawable.setFilterBitmap(true);
      drawable.draw(canvas);
      // At density 2, a 300x300 render (90000 pixels) frees the cache, while 200x200 (40000) keeps
      // it.
      if (width * height > maxCacheSize) {
        freeUpDrawableCache(drawable);
      }
      lock.unlock();
      // Detaches the bitmap from the canvas before handing it out.
      canvas.setBitmap(null);

      return vectorBitmap;
    }
    return null;
  }

  /**
   * Forces the enabled state before reading the intrinsic size and leaves the shared drawable in
   * that state. Returns ImageSize.EMPTY when there is no drawable.
   */
  @NotNull
  @Override
  protected ImageSize decodeSize() {
    lock.lock();
    try {
      Drawable drawable = getDrawable();
      if (drawable == null) {
        return ImageSize.EMPTY;
      } else {
        drawable.setState(new int[]{android.R.attr.state_enabled});
        return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Reloads when nothing is cached or when the theme's night mode differs from isDrawableDarkMode.
   * Resource ids go through DrawableLoader. URIs are parsed namespace-aware from getInputStream
   * and inflated with createFromXmlInner, and any failure there is only printed. If loading yields
   * null, a transparent drawable that draws nothing is cached, so the result is never null.
   */
  @Override
  public Drawable getDrawable() {
    Drawable tmpDrawable = drawable;
    lock.lock();
    boolean isDarkMode = (ImageSource.defaultThemeContext.getResources().getConfiguration().uiMode
      & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    if (tmpDrawable == null || isDarkMode != isDrawableDarkMode) {
      switch (sourceType) {
        case RESOURCE:
          isDrawableDarkMode = isDarkMode;
          tmpDrawable = DrawableLoader.loadDrawable(ImageSource.defaultThemeContext, resourceId);
          break;
        case URI:
          try {
            XmlPullParserFactory f = XmlPullParserFactory.newInstance();
            f.setNamespaceAware(true);
            XmlPullParser parser = f.newPullParser();
            InputStream stream = getInputStream();
            try {
              parser.setInput(stream, null);
              // The stream is closed whether or not inflation succeeds.
              tmpDrawable = Drawable.createFromXmlInner(getResources(), parser, Xml.asAttributeSet(parser));
            } finally {
              stream.close();
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (XmlPullParserException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
      if (tmpDrawable == null) {
        tmpDrawable = new Drawable() {
          @Override
          public void draw(@NonNull Canvas canvas) {
            // Nothing to draw
          }

          @Override
          public void setAlpha(int alpha) {
            // Nothing to do
          }

          @Override
          public void setColorFilter(@Nullable ColorFilter colorFilter) {

          }

          @Override
          public int getOpacity() {
            return PixelFormat.TRANSPARENT;
          }
        };
      }
      drawable = tmpDrawable;
    }
    lock.unlock();
    return tmpDrawable;
  }

  /**
   * Double-checked lazy init: the field is read without the lock, then read again under it, so
   * only one thread parses. Stateful drawables get states parsed from the XML of resourceId;
   * others get an empty array. recycle does not clear the result.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  public DrawableState[] getStateList() {
    DrawableState[] tmpStateList = stateList;
    if (tmpStateList == null) {
      lock.lock();
      try {
        tmpStateList = stateList;
        if (tmpStateList == null) {
          if (getDrawable().isStateful()) {
            XmlResourceParser xmlParser = getResources().getXml(resourceId);
            try {
              tmpStateList = parseStatesFromXml(xmlParser);
            } finally {
              xmlParser.close();
            }
            stateList = tmpStateList;
          } else {
            tmpStateList = new DrawableState[]{};
            stateList = tmpStateList;
          }
        }
      } finally {
        lock.unlock();
      }
    }
    return tmpStateList;
  }

  /**
   * Returns false when there is no drawable; the nested lock taken inside getDrawable is allowed
   * because the lock is reentrant.
   */
  @Override
  public boolean isStateful() {
    lock.lock();
    try {
      Drawable tmpDrawable = getDrawable();
      return tmpDrawable != null && tmpDrawable.isStateful();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Drops only the cached drawable, so the next getDrawable loads it again; the state list is
   * kept.
   */
  @Override
  public void recycle() {
    lock.lock();
    try {
      drawable = null;
    } finally {
      lock.unlock();
    }

  }
}
