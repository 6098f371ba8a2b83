package ly.img.android.pesdk.backend.model.state.manager;

import kotlin.jvm.JvmClassMappingKt;
import events.StateChangeListener;
import kotlin.reflect.KClass;
import tracking.ParcelStateTracker;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.license.Feature;
import app.license.ProductType;

import java.lang.ref.WeakReference;

import ly.img.android.pesdk.utils.WeakCallSet;

/**
 * Base class for states which get attached to a {@link SettingsHolderInterface},
 * either a {@link SettingsList} or a {@link StateHandler}.
 *
 * @see Settings
 */
public abstract class SettingsState {
  @NonNull
  private WeakReference<SettingsHolderInterface> parentRef = new WeakReference<SettingsHolderInterface>(null);
  private boolean attached = false;
  protected boolean initialized = false;
  @NonNull
  private CallbackSet callbacks = new CallbackSet();
  @NonNull
  private ProductType product = ProductType.UNKNOWN;

  /**
   * Internal Call: Constructor to implements the {@link android.os.Parcelable.Creator} Creator interface
   */
  protected SettingsState(@Nullable final Parcel in) {
    if (in != null) {
      // Checks the marker written by writeToParcel for this class, then reads the product in the
      // same order it was written.
      ParcelStateTracker.readMarker(getClass(), in);
      product = (ProductType) in.readSerializable();
    }
  }

  /**
   * Internal Call: Default constructor
   */
  public SettingsState() {
  }

  /**
   * Removes a previously registered callback.
   * This is a weak reference. Never add a instance or anonymous inner class into it.
   * It will be garbage collected very soon.
   *
   * @param callback will no longer get called on change
   */

  public synchronized void removeCallback(@NonNull final StateChangeListener callback) {
    // Unlike addCallback, removing from a frozen state throws instead of logging.
    if (isFrozen()) {
      throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
    }
    callbacks.remove(callback);
  }

  /**
   * Adds a callback which will be triggered when the state has been changed.
   * This is a weak reference. Never add a instance or anonymous inner class into it.
   * It will be garbage collected very soon.
   *
   * @param callback will be called with a change
   */

  public synchronized void addCallback(@NonNull final StateChangeListener callback) {
    if (isFrozen()) {
      Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
    } else {
      callbacks.addCallback(callback);
    }
  }

  /**
   * This is called directly after the instance has been attached to a holder
   */
  protected void onAttached() {
  }

  /**
   * Call this if this SettingsState has been changed and needs to be commit.
   * This method is the same as {@link SettingsState#notifyStateChanged(String, boolean)} with
   * the parameter 'needsImmediate' as false.
   *
   * @param propertyName the name of the property which has been changed - can be null, why not be more precisely
   * @see #notifyStateChanged(String, boolean)
   */
  protected void notifyChanged(@Nullable String propertyName) {
    notifyStateChanged(propertyName, false);
  }

  /**
   * Call this if this SettingsState has been changed and needs to be commit.
   *
   * @param propertyName the name of the property which has been changed - can be null, why not be more precisely
   * @param needsImmediate forwarded to the {@link StateHandler}
   * @see #notifyChanged(String)
   */
  protected void notifyStateChanged(@Nullable String propertyName, boolean needsImmediate) {
    // Frozen states never notify; callbacks only fire when attached to a StateHandler, not to a
    // SettingsList.
    if (isFrozen()) {
      return;
    }
    StateHandler stateHandler = getStateHandler();
    if (stateHandler != null) {
      stateHandler.notifyPropertyChange(propertyName, needsImmediate);
      callbacks.dispatchStateChange(propertyName);
    }
  }

  /**
   * Gets if attached the instance of {@link StateHandler}
   *
   * @return parent set or null if {@link #isAttachedToHandler()} returns false
   */
  @Nullable
  public StateHandler getStateHandler() {
    SettingsHolderInterface object = getHolder();
    return object instanceof StateHandler ? (StateHandler) object : null;
  }

  /**
   * Returns the instance to which product or module this {@link SettingsState} belongs too
   *
   * @return the product which holds this state
   */
  @NonNull
  public final ProductType getProduct() {
    // A product restored from a parcel or set by attach wins; otherwise the holder is asked, which
    // fails if no holder is left.
    if (product != ProductType.UNKNOWN) {
      return product;
    }
    return getHolder().getProduct();

  }

  /**
   * You normally don't need to call this. Each SettingsState is bound to a holder.
   *
   * @return a SettingsHolderInterface
   */
  @Nullable
  protected SettingsHolderInterface getHolder() {
    return parentRef.get();
  }

  /**
   * Returns the StateClass for a ClassReference (KClass)
   *
   * @param kClass the reference to a other object
   * @return the instance of the class object
   */
  @NonNull
  public SettingsState getOrCreateByKClass(@NonNull KClass kClass) {
    return getOrCreate((Class<? extends SettingsState>) JvmClassMappingKt.getJavaClass(kClass));
  }

  /**
   * Returns the StateClass for a given classReference
   *
   * @param classRef the classReference to a other object
   * @return the instance of the class object
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public <T extends SettingsState> T getOrCreate(@NonNull Class<T> classRef) {
    // A parent that was attached and then collected is not rejected here; such a state falls
    // through to the reflective newInstance branch.
    SettingsHolderInterface parent = parentRef.get();

    if (parent == null) {
      if (!attached) {
        throw new UnattachedStateException();
      }
    }

    if (parent instanceof StateHandler) {
      return ((StateHandler) parent).getState(classRef);
    } else if (parent != null && Settings.class.isAssignableFrom(classRef)) {
      return (T) parent.getSettings((Class<Settings>) classRef);
    } else if (parent instanceof SettingsList) {
      return (T) ((SettingsList) parent).getOrCreateState(classRef);
    } else {
      try {
        // A detached-but-once-attached state gets a new, unattached instance that is not stored
        // anywhere.
        return classRef.newInstance();
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Returns the SettingsState for a given class-name
   *
   * @param className is the full name, including package name, of the class
   * @return returns the SettingsState
   */
  @NonNull
  public SettingsState getOrCreateByName(@NonNull String className) {
    SettingsHolderInterface parent = parentRef.get();

    if (parent instanceof StateHandler) {
      return ((StateHandler) parent).getStateByName(className);
    } else if (!attached) {
      throw new UnattachedStateException();
    } else {
      try {
        // Without a StateHandler the named class is always created fresh, never looked up in a
        // SettingsList.
        return (SettingsState) Class.forName(className).newInstance();

      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
  }

  protected final boolean supportsProductFeature(@NonNull final Feature feature) {
    return getProduct().hasFeature(feature);
  }

  /**
   * Given a class reference this method will tell if there is a state of that kind within the handler.
   *
   * @param classRef the classRef to check for
   * @return true if there is a state
   */
  protected boolean hasState(Class<? extends SettingsState> classRef) {

    SettingsHolderInterface parent = parentRef.get();
    if (parent == null) {
      if (!attached) {
        throw new UnattachedStateException();
      }
    }

    if (parent instanceof StateHandler) {
      return ((StateHandler) parent).hasState(classRef);
    } else {
      // Only a StateHandler can report existing states; under a SettingsList this is always false.
      return false;
    }
  }

  /**
   * Given a name of a class this method will tell if there is a stateClass of that kind.
   *
   * @param className is the full name, including package name, of the class
   * @return true if there is a state
   */
  protected boolean hasStateNamed(@NonNull String className) {
    SettingsHolderInterface parent = parentRef.get();
    if (parent == null) {
      if (!attached) {
        throw new UnattachedStateException();
      }
    }

    if (parent instanceof StateHandler) {
      return ((StateHandler) parent).hasStateNamed(className);
    } else {
      return false;
    }
  }


  /**
   * Returns an boolean value whether or not this state is attached to a {@link StateHandler}.
   * </br></br><b>Note: </b>Some SettingsState attach to a SettingsList.</br>
   */
  protected boolean isAttachedToHandler() {
    return getHolder() instanceof StateHandler;
  }

  /**
   * Returns an boolean value whether or not this state can be changed.
   *
   * @return An {@code boolean} whether or not this state can be changed.
   */
  public boolean isFrozen() {
    return false;
  }

  /**
   * Returns an boolean value whether or not there is no holder attached to this instance.
   *
   * @return An {@code boolean} whether or not there is no holder attached to this instance
   * @see #attach(SettingsHolderInterface) attach
   */
  public boolean isDetached() {
    return parentRef.get() == null;
  }


  /**
   * Internal Call: Attach this state to a object. So the state can generate references, handling
   * events or get the ProductType and so on.
   * This methods needs to be called for every State.
   */
  protected void attach(@NonNull SettingsHolderInterface parent) {
    // A product restored from a parcel must match the new holder's product; UNKNOWN means none was
    // set yet.
    ProductType old = product;
    ProductType product = this.product = parent.getProduct();
    if (old != ProductType.UNKNOWN && product != old) {
      throw new IllegalArgumentException("Mixed Settings, found " + old + " Settings in " + this.product + " config");
    }
    // Set only here, not in attachToHandler, so handler-attached states rely on their own
    // initialization.
    initialized = true;
    parentRef = new WeakReference<SettingsHolderInterface>(parent);
    attached = true;
    // onBind always runs before onAttached, so subclasses can prepare fields that onAttached uses.
    onBind();
    onAttached();
  }

  /**
   * Internal Call: Attach this state to a {@link StateHandler}. So the state can generate references, handling
   * events or get the ProductType and so on.
   * This methods needs to be called for every State.
   */
  protected void attachToHandler(@NonNull StateHandler stateHandler) {
    ProductType old = product;
    ProductType product = this.product = stateHandler.getProduct();
    if (old != ProductType.UNKNOWN && product != old) {
      throw new IllegalArgumentException("Mixed Settings, found " + old + " Settings in " + this.product + " config");
    }
    parentRef = new WeakReference<SettingsHolderInterface>(stateHandler);
    attached = true;
    onBind();
    onAttached();
    // Registered last, so the handler only sees the state after its attach hooks have run.
    stateHandler.registerState(this);
  }

  @CallSuper
  public void writeToParcel(Parcel dest, int flags) {
    // The marker and product written here are what the Parcel constructor reads first; subclasses
    // must call this before writing their own fields.
    ParcelStateTracker.writeMarker(getClass(), dest);
    dest.writeSerializable(product);
  }

  /**
   * You can overwrite this to define what should be set up before onAttached() gets called
   *
   * @see #onAttached()
   */
  protected void onBind() {
  }

  /**
   * Internal Call: Switch the current attached state object to a new one.
   */
  protected void switchHandler(@NonNull final StateHandler stateHandler) {
    SettingsHolderInterface old = parentRef.get();
    // Only a different previous handler is unregistered; switching to the same handler keeps its
    // registration.
    if (old instanceof StateHandler && old != stateHandler) {
      ((StateHandler) old).unregisterState(this);
    }
    // Left unattached so the new handler is expected to attach it again, which runs the hooks.
    attached = false;
    parentRef = new WeakReference<SettingsHolderInterface>(stateHandler);
  }

  /**
   * Constructor whose parameter is ignored.
   *
   * @param dummy will not be used
   */
  public SettingsState(Class<? extends SettingsState> dummy) {
  }

  private static final class CallbackSet extends WeakCallSet<StateChangeListener> {
    /**
     * The set holds callbacks weakly, so listeners not referenced elsewhere stop being called once
     * collected.
     */
    public void dispatchStateChange(String propertyName) {
      for (StateChangeListener callback : this) {
        callback.onStateChangeEvent(propertyName);
      }
    }
  }

  /**
   * This abstract class is used as 'superclass' for UnattachedStateException.
   * You can catch it if you call {@link #getOrCreate(Class)}, {@link #getOrCreateByKClass(KClass)}
   * or {@link #getOrCreateByName(String)} directly in a {@link SettingsState}.
   */
  public abstract static class UnattachedStateBase extends RuntimeException {

    UnattachedStateBase() {
      super("This stateClass model must be attached to a StateHandler before you can call this action");
    }
  }

  /**
   * Thrown when an action needs a holder but the state is not attached.
   */
  public static class UnattachedStateException extends UnattachedStateBase {
  }
}
