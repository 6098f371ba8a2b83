/*
 * Supplies a DiagnosticEventRequestWorkModifier wired to the session repository and the lifecycle
 * data source, both looked up in the registry when the provider is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.work.DiagnosticEventRequestWorkModifier

internal class ServiceProviderInitializeClosure1x136(
    private val registry: ServicesRegistry
) : () -> DiagnosticEventRequestWorkModifier {
    /**
     * Each invoke returns a new modifier instance.
     */
    override fun invoke(): DiagnosticEventRequestWorkModifier = DiagnosticEventRequestWorkModifier(
        sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)),
        lifecycleDataSource = registry.resolveService(ServiceKey("", LifecycleDataSource::class)),
    )
}
