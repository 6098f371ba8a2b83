/*
 * Builds the HandleOpenUrl service on demand by wrapping the registry's Context in an
 * AndroidHandleOpenUrl, so a Context must be registered before invoke runs.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.domain.AndroidHandleOpenUrl
import com.unity3d.ads.core.domain.HandleOpenUrl

import kotlin.jvm.functions.Function0

internal class ServiceProviderInitializeClosure1x73(private val registry: ServicesRegistry) :
    Function0<HandleOpenUrl> {
    override fun invoke(): HandleOpenUrl {
        return AndroidHandleOpenUrl(
            registry.resolveService(ServiceKey("", Context::class))
        )
    }
}
