/*
 * Declares how a holder hands out states and settings by class and reports its product and
 * features; the two default methods only forward to the abstract lookups.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.NonNull;

import app.license.Feature;
import app.license.ProductType;
import kotlin.reflect.KClass;

/**
 * Something that holds settings: a {@link SettingsList} or a {@link StateHandler}.
 */
public interface SettingsHolderInterface {
    @NonNull
    ProductType getProduct();

    /**
     * In StateHandler this goes through getOrCreate, which makes and attaches the state on first
     * use.
     */
    @NonNull
    <T extends SettingsState> T getStateByKClass(@NonNull KClass<T> kClass);

    @NonNull
    <T extends Settings> T getSettings(@NonNull Class<T> settingsClass);

    @NonNull
    default <T extends SettingsState> T get(@NonNull KClass<T> kClass) {
        return getStateByKClass(kClass);
    }

    default <T extends Settings> T getSettingsModel(@NonNull Class<T> settingsClass) {
        return getSettings(settingsClass);
    }

    boolean supportsFeature(@NonNull Feature feature);
}
