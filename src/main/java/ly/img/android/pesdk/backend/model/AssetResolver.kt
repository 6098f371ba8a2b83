/*
 * Declares a memberless parcelable type, parameterized by an AbstractAsset subtype.
 */
package ly.img.android.pesdk.backend.model

import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AbstractAsset

interface AssetResolver<T: AbstractAsset>: Parcelable
