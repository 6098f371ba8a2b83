// Stand-in for the ad SDK's use cases that its service closures build, return or resolve: each built
// one holds the services it is given.
package com.unity3d.ads.core.domain

import La.I
import La.M_2
import android.content.Context
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.configuration.GameServerIdReader
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.gatewayclient.GatewayClient

/**
 * These interfaces declare no members in this stub, while in the Unity Ads SDK each use case
 * interface declares the operation (an invoke function) that its implementations carry out.
 */
interface AwaitInitialization
interface BuildHeaderBiddingToken
interface CacheFile
interface ClearCache
interface GetAdDataRefreshRequest
interface GetAdObject
interface GetAdPlayer
interface GetAsyncHeaderBiddingToken
interface GetHeaderBiddingToken
interface GetInitializationData
interface GetInitializationRequestPayload
interface GetInitializationState
interface GetIsFileCache
interface GetRequestPolicy
interface HandleGatewayAdResponse
interface HandleOpenUrl
interface Load
interface Refresh
interface SendDiagnosticEvent
interface SendWebViewClientErrorDiagnostics
interface SetInitializationState
interface Show

interface ExecuteAdViewerRequest
interface GetAdPlayerConfigRequest
interface GetAdRequest
interface GetByteStringId
interface GetCachedAsset
interface GetClientInfo
interface GetLatestWebViewConfiguration
interface GetLimitedSessionToken
interface GetSharedDataTimestamps
interface GetUniversalRequestForPayLoad
interface GetUniversalRequestSharedData
interface GetWebViewBridgeUseCase
interface HandleGatewayUniversalResponse

/**
 * In this stub each class only keeps the services passed to its constructor and never calls them;
 * in the Unity Ads SDK the implementations use those services to carry out the operation their
 * interface declares.
 */
class AndroidBuildHeaderBiddingToken(
    val getByteStringId: GetByteStringId,
    val getClientInfo: GetClientInfo,
    val getSharedDataTimestamps: GetSharedDataTimestamps,
    val getLimitedSessionToken: GetLimitedSessionToken,
    val getInitializationData: GetInitializationData,
    val deviceInfoRepository: DeviceInfoRepository,
    val sessionRepository: SessionRepository,
    val campaignRepository: CampaignRepository,
    val tcfRepository: TcfRepository,
) : BuildHeaderBiddingToken

class AndroidGetInitializationData(
    val getInitializationRequestPayload: GetInitializationRequestPayload,
    val getUniversalRequestSharedData: GetUniversalRequestSharedData,
) : GetInitializationData

class AndroidGetInitializationRequestPayload(
    val getClientInfo: GetClientInfo,
    val sessionRepository: SessionRepository,
    val deviceInfoRepository: DeviceInfoRepository,
    val legacyUserConsentRepository: LegacyUserConsentRepository,
) : GetInitializationRequestPayload

class AndroidGetWebViewContainerUseCase(
    val context: Context,
    val androidWebViewClient: AndroidWebViewClient,
    val sendWebViewClientErrorDiagnostics: SendWebViewClientErrorDiagnostics,
    val mainDispatcher: I,
    val defaultDispatcher: I,
)

class AndroidHandleOpenUrl(val context: Context) : HandleOpenUrl

class AndroidLoad(
    val defaultDispatcher: I,
    val getAdRequest: GetAdRequest,
    val getAdPlayerConfigRequest: GetAdPlayerConfigRequest,
    val getRequestPolicy: GetRequestPolicy,
    val handleGatewayAdResponse: HandleGatewayAdResponse,
    val sessionRepository: SessionRepository,
    val gatewayClient: GatewayClient,
    val adRepository: AdRepository,
) : Load

class AndroidRefresh(
    val defaultDispatcher: I,
    val getAdDataRefreshRequest: GetAdDataRefreshRequest,
    val getRequestPolicy: GetRequestPolicy,
    val gatewayClient: GatewayClient,
) : Refresh

class AndroidSendDiagnosticEvent(
    val diagnosticEventRepository: DiagnosticEventRepository,
    val getDiagnosticEventRequest: GetDiagnosticEventRequest,
) : SendDiagnosticEvent

class AndroidSendWebViewClientErrorDiagnostics(val sendDiagnosticEvent: SendDiagnosticEvent) :
    SendWebViewClientErrorDiagnostics

class AndroidShow(
    val adRepository: AdRepository,
    val gameServerIdReader: GameServerIdReader,
    val sendDiagnosticEvent: SendDiagnosticEvent,
) : Show

class CommonAwaitInitialization(val sessionRepository: SessionRepository) : AwaitInitialization

class CommonCacheFile(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : CacheFile

class CommonClearCache(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) : ClearCache

class CommonGetAdObject(val adRepository: AdRepository) : GetAdObject

class CommonGetAdPlayer(
    val deviceInfoRepository: DeviceInfoRepository,
    val sessionRepository: SessionRepository,
    val executeAdViewerRequest: ExecuteAdViewerRequest,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val defaultDispatcher: I,
    val adPlayerScope: M_2,
    val openMeasurementRepository: OpenMeasurementRepository,
) : GetAdPlayer

class CommonGetHeaderBiddingToken(val buildHeaderBiddingToken: BuildHeaderBiddingToken) : GetHeaderBiddingToken

class CommonGetInitializationState(val sessionRepository: SessionRepository) : GetInitializationState

class CommonGetIsFileCache(val cacheRepository: CacheRepository, val sendDiagnosticEvent: SendDiagnosticEvent) :
    GetIsFileCache

class CommonInitAwaitingGetHeaderBiddingToken(
    val getHeaderBiddingToken: GetHeaderBiddingToken,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getInitializationState: GetInitializationState,
    val awaitInitialization: AwaitInitialization,
    val sessionRepository: SessionRepository,
) : GetAsyncHeaderBiddingToken

class CommonSetInitializationState(val sessionRepository: SessionRepository) : SetInitializationState

class GetAdRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy

class GetAndroidAdDataRefreshRequest(
    val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad,
    val sessionRepository: SessionRepository,
    val deviceInfoRepository: DeviceInfoRepository,
    val campaignRepository: CampaignRepository,
) : GetAdDataRefreshRequest

class HandleGatewayAndroidAdResponse(
    val adRepository: AdRepository,
    val getWebViewContainerUseCase: AndroidGetWebViewContainerUseCase,
    val getWebViewBridge: GetWebViewBridgeUseCase,
    val deviceInfoRepository: DeviceInfoRepository,
    val handleInvocationsFromAdViewer: HandleInvocationsFromAdViewer,
    val campaignRepository: CampaignRepository,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getOperativeEventApi: GetOperativeEventApi,
    val getLatestWebViewConfiguration: GetLatestWebViewConfiguration,
    val adPlayerScope: AdPlayerScope,
    val getAdPlayer: GetAdPlayer,
) : HandleGatewayAdResponse

class HandleInvocationsFromAdViewer
