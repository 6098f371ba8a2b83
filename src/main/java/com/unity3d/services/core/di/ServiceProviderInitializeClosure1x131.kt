/*
 * Builds an IsOMActivated whenever it is invoked, by looking up the OpenMeasurementRepository in
 * the shared registry and wrapping it in a CommonIsOMActivated.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonIsOMActivated
import com.unity3d.ads.core.domain.om.IsOMActivated

internal class ServiceProviderInitializeClosure1x131(
    private val registry: ServicesRegistry
) : () -> IsOMActivated {

    override fun invoke(): IsOMActivated = CommonIsOMActivated(
        openMeasurementRepository = registry.resolveService(ServiceKey("", OpenMeasurementRepository::class))
    )
}
