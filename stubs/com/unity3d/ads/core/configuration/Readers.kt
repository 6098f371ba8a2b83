// Stand-in for the ad SDK's configuration readers that its service closures resolve.
package com.unity3d.ads.core.configuration

interface AlternativeFlowReader

interface GameServerIdReader
