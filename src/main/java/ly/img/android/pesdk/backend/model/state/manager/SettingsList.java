/*
 * Keeps one settings state per map-key class and creates missing states lazily through their
 * no-argument constructors, attaching each new state to this list before calling initSettings on
 * it. For parceling, the product is written straight into the destination parcel, while the
 * Settings entries are marshalled into a temporary file and only that File, a debug flag and the
 * collected tags travel in the parcel. The parcel constructor reads these back in the same order,
 * then attaches every restored state before initializing any of them. A reference count and the
 * released flag decide when release frees the tags and deletes the temporary file.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import app.license.Feature;
import app.license.ProductType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.DebugInfo;
import ly.img.android.pesdk.utils.TempSetUtils;

/**
 * This is a container to store all  {@link ly.img.android.pesdk.backend.model.state.manager.Settings}
 * instances and provide access to them
 *
 * @see ly.img.android.pesdk.backend.model.state.manager.Settings
 */
public class SettingsList implements Parcelable, SettingsHolderInterface, Closeable {

  /**
   * This fair lock is static, so it is shared by every instance; it serializes parcel writing,
   * parcel reading and tag release, which all touch TempSetUtils state.
   */
  @NonNull
  protected static final Lock globalLock = new ReentrantLock(true);

  /**
   * Use this to debug problems with {@link ly.img.android.pesdk.backend.model.state.manager.SettingsList}.
   */
  public static boolean DEBUG_SETTINGS_LIST_CREATOR = false;
  /**
   * Filled from the tag strings read in the parcel constructor and handed to
   * TempSetUtils.releaseAll when this list is released.
   */
  @NonNull
  protected final HashSet tags = new HashSet();
  /**
   * Keyed by the class from StateHandler.getMapKeyClass. It is a ConcurrentHashMap for a new list,
   * a HashMap after unparceling, and the caller's map as given for the map constructor.
   */
  protected Map settings;
  private boolean debugMode;
  /**
   * Starts at 1; release frees resources once a decrement brings it to zero or below.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);
  private boolean released;
  /**
   * Set only by the parcel constructor; release deletes this file.
   */
  private File tempFile;
  /**
   * Use this field to debug problems with {@link ly.img.android.pesdk.backend.model.state.manager.SettingsList}.
   * Please set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true
   * to get a StackTrace of where the object was created.
   */
  @NonNull
  public String debugInfo = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = " +
      "true, to get a creator StackTrace.";
  @NonNull
  private final ProductType product;

  /**
   * Parcel creator for the SettingsList
   */
  @NonNull
  public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
    @Override
    public SettingsList createFromParcel(Parcel in) {
      return new SettingsList(in);
    }

    @Override
    public SettingsList[] newArray(int size) {
      return new SettingsList[size];
    }
  };

  /**
   * Creates a SettingsList.
   *
   * @param product in which product context should this settings list live
   */
  protected SettingsList(@NonNull ProductType product) {
    if (DEBUG_SETTINGS_LIST_CREATOR) {
      debugInfo = DebugInfo.stackTraceString();
    }
    this.product = product;
    this.settings = new ConcurrentHashMap();
    // Only this constructor registers with the event dispatcher.
    ImglyEventDispatcher.register(this);
  }

  /**
   * Returns the {@link AssetConfig} of this list.
   *
   * @return the asset config object.
   */
  @NonNull
  public AssetConfig getAssetConfig() {
    return getSettings(AssetConfig.class);
  }

  @NonNull
  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T extends SettingsState> T getStateByKClass(@NonNull KClass<T> kClass) {
    return (T) getOrCreateState(JvmClassMappingKt.getJavaClass(kClass));
  }

  @NonNull
  @Override
  public <ST extends Settings> ST getSettings(@NonNull Class<ST> stateClass) {
    return (ST) getOrCreateState(stateClass);
  }

  /**
   * This is for internal use only.
   * @return returns the debug mode state.
   */
  public boolean getDebugMode() {
    return debugMode;
  }

  @Override
  public void close() {
    release();
  }

  @Override
  protected void finalize() throws Throwable {
    // Objects collected without release still free their tags and temp file here, and the creator
    // stack trace is logged.
    if (!released) {
      Log.e("EditorSdk", "Unreleased SettingsList detected. You need to call SettingsList.release() to release the junk files.\n" + debugInfo);
      release();
    }
    super.finalize();
  }

  @NonNull
  @Override
  public ProductType getProduct() {
    return product;
  }

  @NonNull
  public synchronized SettingsState getOrCreateState(@NonNull Class<? extends SettingsState> stateClass) {
    // The instance is built from the product-specific implementation class but stored under the
    // map key, so later requests that resolve to the same key share one instance.
    final Class<? extends SettingsState> stateImplClass = StateHandler.findStateImplementation(product, stateClass);
    final Class mapKey = StateHandler.getMapKeyClass(stateClass);

    SettingsState settings = (SettingsState) this.settings.get(mapKey);

    if (settings == null) {
      try {
        Constructor<? extends SettingsState> constructor;
        try {
          constructor = stateImplClass.getConstructor();
        } catch (Exception e) {
          throw new RuntimeException("StateClass: \"" + stateImplClass + "\" has no default constructor");
        }
        settings = constructor.newInstance();
        // The state is stored before attach and initSettings run, so a lookup of the same key made
        // during those calls finds this instance instead of constructing another.
        this.settings.put(mapKey, settings);

        settings.attach(this);

        if (settings instanceof Settings) {
          ((Settings) settings).initSettings(); // initialize after attaching
        }
      } catch (Exception e) {
        // This wraps every failure, including the missing-constructor RuntimeException above, so
        // callers only ever see this one message with a cause.
        throw new RuntimeException("Error while instance settings class", e);
      }
    }

    return settings;
  }

  public boolean supportsFeature(@NonNull final Feature feature) {
    return product.hasFeature(feature);
  }

  /**
   * When a settingsList isn't needed any more please call release
   */
  public void release() {
    // Once released is set, further calls skip the decrement, so the cleanup runs at most once per
    // instance from this method.
    if (!released && this.refCount.decrementAndGet() <= 0) {
      released = true;
      globalLock.lock();
      try {
        TempSetUtils.releaseAll(tags);
        tags.clear();
      } finally {
        globalLock.unlock();
      }

      try {
        if (tempFile != null) {
          // Deleting the dump file makes any parcel still holding its File unreadable; a reader
          // would then end up with an empty settings map.
          tempFile.delete();
        }
      } catch (Throwable ignored) {
        ignored.printStackTrace();
      }
    }
  }

  /**
   * internal use only
   *
   * @param debugMode internal use only
   */
  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // In debug mode the collector gathers tags into parcelTags while the Settings parcel
    // themselves; the reader adds these tags to its own set, so they are released later.
    globalLock.lock();
    Parcel settingParcel = Parcel.obtain();
    HashSet<String> parcelTags = new HashSet<String>();

    if (debugMode) {
      TempSetUtils.setCollector(parcelTags);
    }

    try {
      // The write order is product, file, debug flag, tag count, then tags, and the parcel
      // constructor reads them back in exactly that order.
      dest.writeSerializable(product);
      // Only non-null keys with Settings values are written, and the count is theirs.
      HashMap<Object, Settings> written = new HashMap<Object, Settings>();
      for (Object entryObj : settings.entrySet()) {
        Map.Entry entry = (Map.Entry) entryObj;
        if (entry.getValue() instanceof Settings && entry.getKey() != null) {
          written.put(entry.getKey(), (Settings) entry.getValue());
        }
      }
      // Example: three entries where one value is a plain SettingsState give a count of 2,
      // matching the two key and value pairs that follow.
      settingParcel.writeInt(written.size());
      for (Map.Entry<Object, Settings> entry : written.entrySet()) {
        settingParcel.writeSerializable((Serializable) entry.getKey());
        settingParcel.writeParcelable(entry.getValue(), flags);
      }

      // Only the File reference goes into dest, which keeps large settings data out of the parcel
      // itself.
      byte[] buf = settingParcel.marshall();
      File file = null;
      try {
        file = File.createTempFile("settingsFile", "dump");
        file.deleteOnExit();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
          out.write(buf);
        } finally {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        // A null file makes the reader throw its own IOException and fall back to an empty map.
        file = null;
      }

      dest.writeSerializable(file);
      dest.writeInt(debugMode ? 1 : 0);
      dest.writeInt(parcelTags.size());
      for (String tag : parcelTags) {
        dest.writeString(tag);
      }
    } finally {
      // Clearing the collector in finally stops later TempSetUtils activity from adding to this
      // parcel's tag set, even when writing fails.
      TempSetUtils.setCollector(null);
      globalLock.unlock();
      settingParcel.recycle();
    }
  }

  /**
   * internal use only
   */
  protected SettingsList(@NonNull ProductType product, @NonNull Map map) {
    if (DEBUG_SETTINGS_LIST_CREATOR) {
      debugInfo = DebugInfo.stackTraceString();
    }
    this.product = product;
    // The map is used as given: its states are not attached here, and no dispatcher registration
    // happens.
    this.settings = map;
  }

  protected SettingsList(@NonNull final Parcel in) {
    if (DEBUG_SETTINGS_LIST_CREATOR) {
      debugInfo = DebugInfo.stackTraceString();
    }
    product = (ProductType) in.readSerializable();
    final Parcel settingsParcel = Parcel.obtain();
    globalLock.lock();
    FileInputStream inputStream = null;
    try {
      // The tags are read before the file check, so release still frees them if the file is
      // missing.
      tempFile = (File) in.readSerializable();
      debugMode = in.readInt() == 1;
      int numJustUsed = in.readInt();
      for (int i = 0; i < numJustUsed; i++) {
        tags.add(in.readString());
      }

      if (tempFile == null) {
        throw new IOException("No settings file");
      }
      inputStream = new FileInputStream(tempFile);
      ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
      int bufferSize = 1024 * 16;
      byte[] buffer = new byte[bufferSize];
      int len = 0;
      // The file is copied in 16 KiB chunks; for example, 40000 bytes arrive as 16384, 16384 and
      // 7232.
      while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
        byteBuffer.write(buffer, 0, len);
      }
      byteBuffer.flush();
      byte[] arr = byteBuffer.toByteArray();

      settingsParcel.unmarshall(arr, 0, arr.length);
      // unmarshall leaves the position at the end of the data, so it must be rewound before
      // reading the count.
      settingsParcel.setDataPosition(0);
      int size = settingsParcel.readInt();
      final Map<Class, Settings> tmp = new HashMap<Class, Settings>(size);
      for (int i = 0; i < size; i++) {
        final Class key = (Class) settingsParcel.readSerializable();
        if (key != null) {
          // The key's own class loader is needed to find the concrete Settings class for
          // unparceling.
          Settings settings = settingsParcel.readParcelable(key.getClassLoader());
          tmp.put(key, settings);
        }
      }
      this.settings = new HashMap<Class, SettingsState>(tmp);

      // Attaching all states first lets initSettings on any one of them reach every other restored
      // state through this list.
      for (SettingsState state : tmp.values()) {
        state.attach(this);
      }

      for (SettingsState state : tmp.values()) {
        if (state instanceof Settings) {
          ((Settings) state).initSettings(); // initialize after all states are attached
        }
      }
      inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException ignored) {
      }
      // On an I/O failure the list is left usable but empty; missing states are then created fresh
      // by getOrCreateState.
      settings = new HashMap();
    } finally {
      globalLock.unlock();
      settingsParcel.recycle();
    }
  }
}
