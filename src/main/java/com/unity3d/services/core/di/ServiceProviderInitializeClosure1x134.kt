/*
 * Stateless provider that yields a new LegacyUserConsentFlattenerRulesUseCase as the
 * FlattenerRulesUseCase. Being an object, it takes no registry and resolves no dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.LegacyUserConsentFlattenerRulesUseCase

internal object ServiceProviderInitializeClosure1x134 : () -> FlattenerRulesUseCase {

    override fun invoke(): FlattenerRulesUseCase = LegacyUserConsentFlattenerRulesUseCase()
}
