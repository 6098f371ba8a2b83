// Stand-in for the ad SDK's store exception handler and listener factory that its service closures build.
package com.unity3d.services.store.core

import com.unity3d.services.store.StoreWebViewEventSender

interface StoreExceptionHandler

class GatewayStoreExceptionHandler : StoreExceptionHandler

class StoreEventListenerFactory(val storeWebViewEventSender: StoreWebViewEventSender)
