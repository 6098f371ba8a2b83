// Stand-in for the ad SDK's event request types that its service closures resolve.
package com.unity3d.ads.core.domain.events

interface GetDiagnosticEventRequest

interface GetOperativeEventApi
