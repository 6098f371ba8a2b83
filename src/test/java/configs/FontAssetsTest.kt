package configs

import android.graphics.Typeface
import app.license.ProductType
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontAssetsTest {

    @Test
    fun everyRegisteredFontLoadsItsFileFromTheAssets() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null)
        PrimaryFontAssets.registerFonts(handler)
        GoogleFontAssets.registerFonts(handler)
        ExtraFontAssets.registerFonts(handler)
        NunitoFontAssets.registerFonts(handler)

        val fonts = handler.getSettingsModel(AssetConfig::class.java).getConfigMap(FontAsset::class.java).toList()
        assertEquals(fonts.size, fonts.map { it.id }.toSet().size)
        val assets = RuntimeEnvironment.getApplication().assets
        for (font in fonts) {
            assets.open(font.fontPath!!).close()
            assertNotSame(font.id, Typeface.DEFAULT, font.getTypeface())
        }
        assertEquals(Typeface.DEFAULT, FontAsset.SYSTEM_FONT.getTypeface())
    }
}
