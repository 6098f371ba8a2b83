// Stand-in for the social SDK's graph request: it holds what would be sent to the graph API
// (path, parameters, method); sending is not part of this build.
package com.facebook

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

class GraphRequest(
    val accessToken: AccessToken?,
    val graphPath: String?,
    val parameters: Bundle?,
    val httpMethod: HttpMethod?,
    val callback: Callback?,
) {
    interface Callback

    /** An attachment parameter: a file descriptor or content Uri sent with the given mime type. */
    class ParcelableResourceWithMimeType<T : Parcelable>(val resource: T, val mimeType: String) : Parcelable {
        override fun describeContents(): Int = resource.describeContents()

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(mimeType)
            out.writeParcelable(resource, flags)
        }
    }
}
