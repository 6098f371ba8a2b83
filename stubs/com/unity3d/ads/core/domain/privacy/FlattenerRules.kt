// Stand-in for the ad SDK's privacy flattener rules that its service closures build.
package com.unity3d.ads.core.domain.privacy

interface FlattenerRulesUseCase

class DeveloperConsentFlattenerRulesUseCase : FlattenerRulesUseCase

class LegacyUserConsentFlattenerRulesUseCase : FlattenerRulesUseCase
