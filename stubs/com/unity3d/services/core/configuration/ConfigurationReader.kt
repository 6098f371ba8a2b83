// Stand-in for the ad SDK's configuration reader that its service closures build.
package com.unity3d.services.core.configuration

class ConfigurationReader
