package com.zalletra.app

/** The build's flavour: debug or release, Guest-app (GP) or hotel app, the servers, and whether it runs on a test device. */
data class BuildSettings(val isDebug: Boolean, val isGP: Boolean, val server: Server, val isTestDevice: Boolean) {
    @JvmName("isGPFunction")
    fun isGP(): Boolean = isGP
}
