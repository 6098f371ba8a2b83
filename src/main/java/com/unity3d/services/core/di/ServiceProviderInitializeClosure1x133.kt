/*
 * Stateless provider that answers every request for FlattenerRulesUseCase with a new
 * DeveloperConsentFlattenerRulesUseCase and needs nothing from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.DeveloperConsentFlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase

internal object ServiceProviderInitializeClosure1x133 : () -> FlattenerRulesUseCase {

    override fun invoke(): FlattenerRulesUseCase = DeveloperConsentFlattenerRulesUseCase()
}
