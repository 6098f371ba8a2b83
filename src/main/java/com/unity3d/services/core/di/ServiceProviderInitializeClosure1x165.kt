/*
 * Singleton factory with no dependencies; each invoke returns a new HandleInvocationsFromAdViewer,
 * a type the HandleGatewayAdResponse factory resolves.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer

internal object ServiceProviderInitializeClosure1x165 : () -> HandleInvocationsFromAdViewer {
    override fun invoke(): HandleInvocationsFromAdViewer {
        return HandleInvocationsFromAdViewer()
            
    }
}
