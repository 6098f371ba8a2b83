// Stand-in for the ad SDK's module, which the SDK hands to the closures that build its scopes and data stores.
package com.unity3d.services.core.di

import H0.f_2
import La.I
import La.J_2
import La.M_2
import La.y0
import android.content.Context
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.services.core.domain.ISDKDispatchers

interface UnityAdsModule {
    fun loadCoroutineScope(dispatchers: ISDKDispatchers, errorHandler: J_2, parentJob: y0): M_2

    fun gatewayDataStore(context: Context, ioDispatcher: I): f_2

    fun privacyDataStore(context: Context, ioDispatcher: I): f_2

    fun privacyDataStore(dataStore: f_2): ByteStringDataSource
}
