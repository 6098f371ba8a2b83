// Stand-in for the ad SDK's repositories that its service closures resolve.
package com.unity3d.ads.core.data.repository

interface AdRepository

interface CacheRepository

interface CampaignRepository

interface DeviceInfoRepository

interface DiagnosticEventRepository

interface LegacyUserConsentRepository

interface OpenMeasurementRepository

interface SessionRepository

interface TcfRepository
