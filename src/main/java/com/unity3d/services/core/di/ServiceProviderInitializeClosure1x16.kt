/*
 * Turns the f_2 registered under the name "privacy.pb" into a ByteStringDataSource through the
 * module's one-argument privacyDataStore, distinct from the two-argument call that yields an f_2.
 */
package com.unity3d.services.core.di

import H0.f_2
import com.unity3d.ads.core.data.datasource.ByteStringDataSource

internal class ServiceProviderInitializeClosure1x16(
        private val moduleInstance: UnityAdsModule, 
    private val registry: ServicesRegistry
) : () -> ByteStringDataSource {
    override fun invoke(): ByteStringDataSource {
        return moduleInstance
            .privacyDataStore(
                registry.resolveService(ServiceKey("privacy.pb", f_2::class)) as f_2
            )
    }
}
