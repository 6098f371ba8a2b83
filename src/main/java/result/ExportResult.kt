/*
 * Carries how an editor session ended back to its caller. ExportResult holds a status plus
 * optional URIs, product and settings. toIntent writes them as Intent extras, and fromIntent reads
 * them back, so a missing key comes back as null. Builder gathers the optional parts one setter at
 * a time and passes them to the constructor in build.
 */
package result

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.license.ProductType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * What an editor hands back to its caller: how it ended, the product, the source, the exported
 * file and the settings that were applied. It travels as the extras of an Intent.
 */
class ExportResult(
    val status: Status,
    val resultUri: Uri?,
    val product: ProductType?,
    val sourceUri: Uri?,
    val settingsList: SettingsList?
) {

    /**
     * Constants travel by name, so fromIntent's valueOf throws IllegalArgumentException for a name
     * that is no longer here.
     */
    enum class Status {
        CANCELED,
        EXPORT_DONE,
        DONE_WITHOUT_EXPORT
    }

    fun toIntent(): Intent = Intent().apply {
        // The status is written on every call, and fromIntent treats its presence as the sign that
        // the intent holds a result.
        putExtra(STATUS, status.name)
        product?.let { putExtra(PRODUCT, it.name) }
        sourceUri?.let { putExtra(SOURCE_URI, it) }
        resultUri?.let { putExtra(RESULT_URI, it) }
        settingsList?.let { putExtra(SETTINGS_LIST, it) }
    }

    class Builder @JvmOverloads constructor(val status: Status, private val resultUri: Uri? = null) {
        private var product: ProductType? = null
        private var sourceUri: Uri? = null
        private var settingsList: SettingsList? = null

        fun setProduct(product: ProductType?) = apply { this.product = product }

        fun setSourceUri(uri: Uri?) = apply { sourceUri = uri }

        fun setSettingsList(settingsList: SettingsList?) = apply { this.settingsList = settingsList }

        fun build() = ExportResult(status, resultUri, product, sourceUri, settingsList)

        fun toIntent(): Intent = build().toIntent()
    }

    companion object {
        private const val STATUS = "RESULT_STATUS"
        private const val PRODUCT = "RESULT_PRODUCT"
        /**
         * These key strings are shared by toIntent and fromIntent, so renaming one makes earlier
         * intents unreadable.
         */
        private const val SOURCE_URI = "SOURCE_IMAGE_URI"
        private const val RESULT_URI = "RESULT_IMAGE_URI"
        private const val SETTINGS_LIST = "SETTINGS_LIST"

        /** The result in [intent], or null when it holds none. */
        @JvmStatic
        fun fromIntent(intent: Intent?): ExportResult? {
            // A null intent or a missing status returns null, rather than a partly filled result.
            val status = intent?.getStringExtra(STATUS) ?: return null
            return ExportResult(
                Status.valueOf(status),
                uriExtra(intent, RESULT_URI),
                intent.getStringExtra(PRODUCT)?.let { ProductType.valueOf(it) },
                uriExtra(intent, SOURCE_URI),
                if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(SETTINGS_LIST, SettingsList::class.java)
                else @Suppress("DEPRECATION") intent.getParcelableExtra(SETTINGS_LIST)
            )
        }

        /**
         * API 33 added the typed getParcelableExtra, so older versions fall back to the deprecated
         * untyped form.
         */
        private fun uriExtra(intent: Intent, key: String): Uri? =
            if (Build.VERSION.SDK_INT >= 33) intent.getParcelableExtra(key, Uri::class.java)
            else @Suppress("DEPRECATION") intent.getParcelableExtra(key)
    }
}
