/*
 * Adds nineteen built-in filters to AssetConfig, eleven colour (LUT) filters and eight duotone
 * filters, in one addAssets call. Each filter is built by create, which finds the class's
 * no-argument constructor by reflection, lifts its access check and calls it, turning any
 * reflection failure into an unchecked exception that names the class.
 */
package configs;

import java.lang.reflect.Constructor;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSeventies;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSoft;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSteel;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSummer;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSunset;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTender;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTexas;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTwilight;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetWinter;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetX400;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetBreezy;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetClash;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDeepBlue;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDesert;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetFrog;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPeach;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPlum;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetSunset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;

/**
 * Registers the built-in filters: the LUT filters and the duotone filters.
 */
abstract class SettingsSectionW {
    static void apply(SettingsHolderInterface settings) {
        // All nineteen create calls run, in the listed order, before addAssets is reached, so one
        // failing filter aborts the whole call and adds none of them; ColorFilterAssetSunset and
        // DuotoneFilterAssetSunset are different classes despite the shared word.
        settings.getSettingsModel(AssetConfig.class).addAssets(
                create(ColorFilterAssetSeventies.class),
                create(ColorFilterAssetSin.class),
                create(ColorFilterAssetSoft.class),
                create(ColorFilterAssetSteel.class),
                create(ColorFilterAssetSummer.class),
                create(ColorFilterAssetSunset.class),
                create(ColorFilterAssetTender.class),
                create(ColorFilterAssetTexas.class),
                create(ColorFilterAssetTwilight.class),
                create(ColorFilterAssetWinter.class),
                create(ColorFilterAssetX400.class),
                create(DuotoneFilterAssetBreezy.class),
                create(DuotoneFilterAssetClash.class),
                create(DuotoneFilterAssetDeepBlue.class),
                create(DuotoneFilterAssetDesert.class),
                create(DuotoneFilterAssetFrog.class),
                create(DuotoneFilterAssetPeach.class),
                create(DuotoneFilterAssetPlum.class),
                create(DuotoneFilterAssetSunset.class));
    }

    // The built-in filters keep their constructors to their own package, so they are made through
    // their declared constructor.
    private static FilterAsset create(Class<? extends FilterAsset> type) {
        try {
            // getDeclaredConstructor finds a constructor whatever its access, but only one that
            // takes no arguments; a class without one throws NoSuchMethodException here.
            Constructor<? extends FilterAsset> constructor = type.getDeclaredConstructor();
            // Without this, newInstance on a non-public constructor throws IllegalAccessException.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // NoSuchMethodException, IllegalAccessException, InstantiationException and
            // InvocationTargetException all extend ReflectiveOperationException and end up here; a
            // missing constructor in DuotoneFilterAssetFrog, for example, gives "Cannot create the
            // filter DuotoneFilterAssetFrog" with the cause attached.
            throw new RuntimeException("Cannot create the filter " + type.getSimpleName(), e);
        }
    }
}
