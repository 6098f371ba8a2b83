/*
 * Builds the GetAdObject service on demand by wrapping the registry's AdRepository in a
 * CommonGetAdObject.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.CommonGetAdObject
import com.unity3d.ads.core.domain.GetAdObject

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x80(private val registry: ServicesRegistry) :
    Function0<GetAdObject> {
    override fun invoke(): GetAdObject {
        // The Show factory resolves AdRepository under the same key as this lookup.
        return CommonGetAdObject(
            registry.resolveService(ServiceKey("", AdRepository::class)),
        )
    }
}
